/*
 * Simulates a four-wheeled car on top of ZBodyPhysics. Setup places front wheels 0 and 1 and rear
 * wheels 2 and 3 at the corners given by size. The input methods add torque to wheels or turn the
 * front wheel axes. Update turns each wheel's ground velocity into a tire force, applies it to the
 * body, and then lets the base Update integrate it. Wheel torque accumulates between Update calls
 * and each CalculateForce clears it, so a step's inputs must come before that step's Update; the
 * wheels and most working values are static and shared by every instance.
 */
package fi.beldaza.demo;

import android.graphics.Matrix;

/**
 * This class provides a vehicle simulation.
 */
class ZVehiclePhysics
    extends ZBodyPhysics {
	
	/**
	 * Returns the shared world force of the last wheel handled in Update, wheel 3.
	 */
	public static Vector GetWorldResponseForce(){
		return worldResponseForce;
	}

	@Override
	public void Setup(Vector size, float mass, int fps,
			float maxx, float maxy) {
		//Front wheels at 0 and 1, rear wheels at 2 and 3
		wheels[0] = new Wheel(new Vector(size.X, size.Y), 0.5f);
		wheels[1] = new Wheel(new Vector(-size.X, size.Y), 0.5f);
		wheels[2] = new Wheel(new Vector(size.X, -size.Y), 0.5f);
		wheels[3] = new Wheel(new Vector(-size.X, -size.Y), 0.5f);
		// The wheels, radius 0.5 and so inertia 0.25, are created before the base Setup runs.
		super.Setup(size, mass, fps, maxx, maxy);
	}

	// sets the steering
	public void SetSteering(float amount) {
		// The lock grows by 0.1 per call while steering and under 0.9, holds while steering at
		// the top, and decays by 0.1 without steering, so holding the input ramps it in over
		// about nine calls.
		if (amount!=0 && steeringLock<0.9f)
			  steeringLock+=0.1f;
		else if (amount==0)
			  steeringLock-=0.1f;

		// Steering against the last nonzero input jumps the lock straight to 0.8 instead of
		// ramping, for example amount -1 after oldSteering 1.
		if (amount<0 && oldSteering>0)
			  steeringLock=0.8f;

		if (amount>0 && oldSteering<0)
			  steeringLock=0.8f;

		// Once decay takes the lock below 0 it is clamped and the remembered direction cleared, so
		// the next input ramps from 0.1 again.
		if (steeringLock<0)
		  {
			  steeringLock=0.0f;
			  oldSteering=0.0f;
		  }

		  // Only the front wheels steer, at the inverted input scaled by the lock: amount 1 with
		  // lock 0.5 gives angle -0.5.
		  wheels[0].SetSteeringAngle((-amount)*steeringLock);
		  wheels[1].SetSteeringAngle((-amount)*steeringLock);
		
		  
		  // Below a ground speed of 1, as measured at wheel 3 in the last Update, the body angle
		  // is turned directly; the two identical checks together subtract amount/25, so amount 1
		  // lowers m_angle by 0.04.
		  if (relativeGroundSpeed.Length()<1)
			  m_angle-=amount/50;
		  if (relativeGroundSpeed.Length()<1)
			  m_angle-=amount/50;
		
		
		  if (amount!=0)
			  oldSteering=amount;
		
	}

	@Override
	public void Update(float deltaTime) {
		// set forces
		for (wheelIndex = 0; wheelIndex < 4; wheelIndex++) {		
			// For each wheel, the attach point becomes a world offset, the body velocity there is
			// taken back into the body frame for the tire model, and the returned force goes back
			// to world space and is applied at that same offset.
			worldWheelOffset = RelativeToWorld(wheels[wheelIndex].GetAttachPoint());
			worldGroundVel = PointVel(worldWheelOffset);
			relativeGroundSpeed = WorldToRelative(worldGroundVel);
			relativeResponseForce = wheels[wheelIndex].CalculateForce(relativeGroundSpeed, deltaTime);
			worldResponseForce = RelativeToWorld(relativeResponseForce);
			AddForce(worldResponseForce, worldWheelOffset);			
		}
	
		
		// After the loop relativeGroundSpeed holds wheel 3's value, which is also what GetSpeed
		// and SetSteering read.
		SetSteeringLock(relativeGroundSpeed.Length());
		
		
		super.Update(deltaTime);
		
		
	}
	
	public Vector GetWheelPosition(int wheelnumber){
		return RelativeToWorld(wheels[wheelnumber].GetAttachPoint());
			
	}
	
	public float GetSpeed(){
		
		return relativeGroundSpeed.Length();
		
	}
	
	@Override
	public void ResetForces(){
		// Restores the throttle torque to 80 and zeroes every wheel's pending torque and spin; the
		// base ResetForces runs on each of the four iterations.
		torque = startTorque;
		
			for (int i=0; i<4;i++){
			super.ResetForces();
			wheels[i].m_wheelTorque=0;
			wheels[i].m_wheelSpeed=0;
			}
	}
	
	
	public void Handbrake(float val){
		// Rear wheels only: torque opposes the current spin, so wheel speed 2 with val 1 adds -60.
		for (int i = 2; i < 4; i++) {
			float wheelSpeed = wheels[i].GetWheelSpeed();
			wheels[i].AddTransmissionTorque(-wheelSpeed * 30.0f * val);
		
			
		}
		
		
		
	}
	

	private static ZBodyPhysics.Vector Startposition = new ZBodyPhysics.Vector();

	
	private static float StartAngle;
	/**
	 * Static, so all instances share one set of four wheels.
	 */
	private static Wheel[] wheels = new Wheel[4];
	private static int wheelIndex = 0;
	private static float steeringLock=0.0f;
	private static float oldSteeringLock=0.0f;
	private static float oldSteering=0.0f;

	/**
	 * Grip values that CalculateForce resets to 3 and 1 on every call before the slide and Luisto
	 * cases change them.
	 */
	private static float m_downforce = 3.0f;
	private static float m_forwardwel = 1.0f;
	
	public float m_handbrake;
	public int Luisto;
	/**
	 * Written by CalculateForce as the body-frame X of the patch-to-ground velocity difference, so
	 * it holds the last wheel computed.
	 */
	public float slide;
	
	private static ZBodyPhysics.Vector relativeGroundSpeed = new ZBodyPhysics.Vector();

	private static ZBodyPhysics.Vector worldResponseForce = new ZBodyPhysics.Vector();
	private static ZBodyPhysics.Vector worldWheelOffset = new ZBodyPhysics.Vector();
	private static ZBodyPhysics.Vector worldGroundVel = new ZBodyPhysics.Vector();
	private static ZBodyPhysics.Vector relativeResponseForce = new ZBodyPhysics.Vector();

	private static ZBodyPhysics.Vector responseForce = new ZBodyPhysics.Vector();
	private static float startTorque=80.0f;
	/**
	 * Public and static; ResetForces puts it back to startTorque.
	 */
	public static float torque=80.0f;
	private static float brakeTorque=30.0f;
	
	public void SetThrottle(float f, boolean front) {
		// Rear wheels are always driven, front ones only when front is true; f 0.5 adds 40 to each
		// driven wheel at the default torque.
		if (front) {
			wheels[0].AddTransmissionTorque(torque * f);
			wheels[1].AddTransmissionTorque(torque * f);
		}
		wheels[2].AddTransmissionTorque(torque * f);
		wheels[3].AddTransmissionTorque(torque * f);
	}

	public void SetBrakes(float f) {
		// Same rule as Handbrake with brakeTorque 30, on the rear wheels only.
		for (int i = 2; i < 4; i++) {
			float wheelSpeed = wheels[i].GetWheelSpeed();
			wheels[i].AddTransmissionTorque(-wheelSpeed * brakeTorque * f);
		}
	}

	// The internal wheel simulation.
	public class Wheel {
		public Vector m_Position = new Vector();
		private Vector m_forwardAxis = new Vector();
		private Vector m_sideAxis = new Vector();
	
		private float m_wheelSpeed;
		private float m_wheelTorque;

		private Vector patchSpeed = new Vector(); 
		private Vector velDifference = new Vector();
		
		private float m_wheelRadius;
		private float m_wheelInertia;

		private float[] vectors = new float[4];
		private Matrix mat = new Matrix();
		
		public Wheel(Vector position, float radius) {
			m_Position = position;
			SetSteeringAngle(0.0f);
			m_wheelSpeed = 0.0f;
			m_wheelRadius = radius;
			m_wheelInertia = radius * radius;
		}

		// sets the wheels steering angle
		public void SetSteeringAngle(float angle) {
			// Starts from forward (0,1) and side (-1,0) and rotates both by the angle turned from
			// radians into degrees for Matrix.setRotate, so π/2 gives 90 degrees; mapVectors
			// ignores translation.
			vectors[0] = 0.0f;		vectors[1] = 1.0f;
			vectors[2] = -1.0f;	vectors[3] = 0.0f;
			mat.setRotate((angle / (float) Math.PI) * 180.0f);
			mat.mapVectors(vectors);
			m_forwardAxis.X = vectors[0];
			m_forwardAxis.Y = vectors[1];
			m_sideAxis.X = vectors[2];
			m_sideAxis.Y = vectors[3];
		
		}

		public void AddTransmissionTorque(float torque) {
			m_wheelTorque += torque;
		}

		public float GetWheelSpeed() {
			return m_wheelSpeed;
		}

		public Vector GetAttachPoint() {
			return m_Position;
		}
		
		private Vector sideVel = new Vector();
		private Vector forwardVel = new Vector();
		private float forwardMag =0.0f;
		
		public Vector CalculateForce(Vector groundVel, float deltaTime) {
		
			// velocity difference between tire patch & ground
			// negate the wheel velocity to get the velocity required to match the ground
			patchSpeed =Vector.neg(Vector
					.multiply(Vector.multiply(m_forwardAxis, m_wheelSpeed), m_wheelRadius));
			
			m_downforce = 3.0f;
			m_forwardwel = 1.0f;
			
			// Adding the negated patch speed to the ground velocity gives the slip the tire must
			// cancel; its X component becomes slide.
			velDifference =Vector.add(groundVel, patchSpeed);
			sideVel = velDifference.Project(m_sideAxis);
			slide = velDifference.X;
		
		
			// Past a slide of 0.8 grip drops and the body turns a little: deltaTime 0.02, slide 1
			// and ground speed 5 add 2/5001, about 0.0004, to m_angle.
			if (Math.abs(slide)>0.8){
				m_forwardwel=0.8f;
				m_downforce=2.8f;
				m_angle+=((deltaTime*100)*slide)/(groundVel.Length()*1000+1.0f);
			}
			
			// When Luisto is 1 these values replace both the defaults and the slide case.
			if (Luisto==1){
				m_downforce=2.0f;
				m_forwardwel=3f;
				m_angle+=((deltaTime*100)*slide)/2000;
			}
				
		
			// The previous call's forwardMag is handed to Project before forwardMag is replaced.
			float prevMag = forwardMag;
			forwardVel = velDifference.Project(m_forwardAxis,prevMag);
			forwardMag = velDifference.getMag();
			
			// Side force opposes sideways slip and grows with speed: at ground speed 3 with
			// default grip the factor is 3 + 0.2 = 3.2, and the forward part is divided by 1 + 0.3
			// = 1.3 and subtracted.
			responseForce =Vector.multiply(Vector.neg(sideVel), m_downforce + groundVel.Length()/15f);
			responseForce =Vector.subs(responseForce, Vector.divide(forwardVel,  m_forwardwel + groundVel.Length()/10f));
			
			// Spin integrates transmission torque plus road feedback over inertia 0.25; clearing
			// m_wheelTorque makes each input last one step.
			float torque = m_wheelTorque + forwardMag * m_wheelRadius;
			m_wheelSpeed += (torque / m_wheelInertia) * deltaTime;
			m_wheelTorque = 0.0f;
			return responseForce;
		}
		
	}
	
	public void SetStartPosition(Vector pos){
		// Stores the given reference, not a copy.
		Startposition=pos;
		
	}
	public void SetStartAngle(Float angle){
		// The Float is unboxed here, so a null argument throws NullPointerException.
		StartAngle=angle;
		
	}
	
	public Float GetStartAngle(){
		return StartAngle;
	}
	
	
	
	public ZBodyPhysics.Vector GetStartPosition(){
		return Startposition;
	}

}
