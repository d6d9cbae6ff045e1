/*
 * Exchanges real-time multiplayer messages for a two-car race, in two kinds. Reliable messages
 * carry a one-byte command: 'S' for play, or 'T' followed by UTF-8 chat text. Unreliable messages
 * carry a 13-byte pose of three floats and one state byte. startSendingThread runs a loop that
 * keeps writing z.racercar's pose to every other joined participant. onRealTimeMessageReceived
 * decodes incoming poses into z.racercar2 and passes commands to z.handleUIRequest. All sends read
 * the room, client and participant list from z.
 */
package fi.beldaza.demo;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * Handles network connections in Z "game".
 *
 **/
public class PlayNetwork implements RealTimeMessageReceivedListener{

    Z z;
    /**
     * Both buffers use the device's native byte order, so a pose decodes correctly only when
     * sender and receiver share that order.
     */
    PlayNetwork(Z z){
        this.z=z;
        mNetworkMsgRecBuffer.order(ByteOrder.nativeOrder());
        mNetworkMsgSendBuffer.order(ByteOrder.nativeOrder());

    }


    // Message buffers for receiving and sending a location
    private ByteBuffer mNetworkMsgRecBuffer = ByteBuffer.allocateDirect(3 * Float.SIZE / 8 + Byte.SIZE / 8);
    /**
     * Size is 3 * 32 / 8 + 8 / 8 = 13 bytes. This one is heap-allocated so array() can hand its
     * backing bytes straight to the send call.
     */
    private ByteBuffer mNetworkMsgSendBuffer = ByteBuffer.allocate(3 * Float.SIZE / 8 + Byte.SIZE / 8);
    /**
     * The message's reliability flag picks the decoder: reliable means a command byte, unreliable
     * means a pose.
     */
    public void onRealTimeMessageReceived(RealTimeMessage rtm) {
        if(rtm.isReliable()){
            byte[] message= rtm.getMessageData();
            if (message[0] == 'S') {
                // A player has hit play!
                z.handleUIRequest("Other player hits play!",0);

                z.handleUIRequest("play!",8);
            } else if (message[0] == 'T') {
                // A player has chatted!
                String msg;
                try {
                    msg = new String(message, "UTF-8");
                    // Drops the leading 'T', which is one byte in UTF-8, leaving only the chat
                    // text.
                    msg = msg.substring(1,msg.length());
                    z.handleUIRequest("opp:"+msg,9);

                    Z.worker.vibrate(50);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }else {
            // Is it a right length.
            if (rtm.getMessageData().length == 3 * Float.SIZE / 8 + Byte.SIZE / 8) {
                ((Buffer) mNetworkMsgRecBuffer).rewind();
                // After rewind the position is 0, so the 13 checked bytes fill the buffer from the
                // start.
                mNetworkMsgRecBuffer.put(rtm.getMessageData());
                ((Buffer) mNetworkMsgRecBuffer).flip();
                if (mNetworkMsgRecBuffer.remaining() == 3 * Float.SIZE / 8 + Byte.SIZE / 8) {
                    // Fields are read as x, y, angle, then state, the same order startSending
                    // writes them.
                    z.racercar2.x_loc = mNetworkMsgRecBuffer.getFloat();
                    z.racercar2.y_loc = mNetworkMsgRecBuffer.getFloat();
                    z.racercar2.angle = mNetworkMsgRecBuffer.getFloat();
                    z.racercar2.mState = mNetworkMsgRecBuffer.get();
                }

            }
        }
    }


    /**
     * The loop never returns, so this thread runs until an exception escapes startSending, which
     * is printed and ends it.
     */
    public void startSendingThread(){
        Thread sendingThread=new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    startSending();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        sendingThread.setPriority(Thread.MAX_PRIORITY);
        sendingThread.start();
    }

    /**
     * Sends your position data as a binary message
     */
    private void startSending(){
        // The pose is re-encoded each pass, so every send carries the car's current values.
        while (true){
            ((Buffer) mNetworkMsgSendBuffer).rewind();
            mNetworkMsgSendBuffer.putFloat(z.racercar.x_loc);
            mNetworkMsgSendBuffer.putFloat(z.racercar.y_loc);
            mNetworkMsgSendBuffer.putFloat(z.racercar.angle);
            mNetworkMsgSendBuffer.put(z.racercar.mState);
            ((Buffer) mNetworkMsgSendBuffer).flip();

            // Only one sleep sits inside this loop, after each send. With one opponent, a pose
            // goes out about every 16 ms.
            for (Participant p : z.mParticipants) {

                // Skips the local player and any participant not in the joined state.
                if (p.getParticipantId().equals(z.mMyId))continue;
                if (p.getStatus() != Participant.STATUS_JOINED)continue;
                // Poses use unreliable delivery, while the play and chat commands use reliable
                // delivery.
                Games.RealTimeMultiplayer.sendUnreliableMessage(z.mHelper.getApiClient(), mNetworkMsgSendBuffer.array(), z.mRoomId,
                        p.getParticipantId());

                try {
                    Thread.sleep(16);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }
    /**
     * Sends a one-byte 'S', which the receiver's reliable branch treats as the other player
     * pressing play.
     */
    public void sendPlay(){
        byte[] msg=new byte[1];
        msg[0] = (byte) 'S';
        for (Participant p : z.mParticipants) {
            if (p.getParticipantId().equals(z.mMyId))continue;
            if (p.getStatus() != Participant.STATUS_JOINED)continue;
            // Passes null as the reliable-message callback, so delivery results are not observed.
            Games.RealTimeMultiplayer.sendReliableMessage(z.mHelper.getApiClient(), null,msg,z.mRoomId,
                    p.getParticipantId());

        }
    }
    public void sendTalk(String t){
        // The 'T' prefix tells the receiver this is chat; the receiver strips it back off.
        byte[] msg=("T"+t).getBytes(Charset.forName("UTF-8"));
        for (Participant p : z.mParticipants) {
            if (p.getParticipantId().equals(z.mMyId))continue;
            if (p.getStatus() != Participant.STATUS_JOINED)continue;
            Games.RealTimeMultiplayer.sendReliableMessage(z.mHelper.getApiClient(), null,msg,z.mRoomId,
                    p.getParticipantId());

        }
    }
}
