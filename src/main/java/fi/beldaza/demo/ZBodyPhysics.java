/*
 * Simulates a 2D rigid body with symplectic Euler. AddForce accumulates force and torque, and
 * Update turns them into linear and angular velocity, then position and angle, before clearing
 * them. Vector arithmetic hands out slots from fixed static pools of 30, so the constructor must
 * fill the pools before any operation runs, and zeroVectorarrayIterator must be called between
 * frames. Mass, inertia, force, torque, angular velocity, steering factor and bounds are static
 * and shared by every instance; position, angle and velocity belong to each instance.
 */
package fi.beldaza.demo;

import android.graphics.Matrix;

public class ZBodyPhysics {
	//fields
	private static Vector m_forces = new Vector();
	
	private static Vector acceleration = new Vector();
	private static float m_mass;
	private static float m_inertia;
	private static float m_angularVelocity;
	private static float angAcc;
	private static float m_torque;
	private static float maxX, maxY;
	public static Vector m_oldposition = new Vector();
	
	private static float steeringLock;
	
	public Vector m_position = new Vector();
	public float m_angle;
	public Vector m_velocity = new Vector();
	
	
	static class Vector{
		public float X;
		public float Y;
		private float mag;
		private float m_mag;
		private float thisDotV;
		
		
		public Vector(float x, float y){
			X = x;
			Y = y;
		}
		public Vector(){
			X = 0;
			Y = 0;
		}
		
		//operations return pooled vectors, valid until the pool indices are reset:
		public static Vector add(Vector a, Vector b){
			addIndex++;
			addPool[addIndex].X= a.X + b.X;
			addPool[addIndex].Y= a.Y + b.Y;
			return addPool[addIndex];
		}
		public static Vector subs(Vector a, Vector b){
			subsIndex++;
			subsPool[subsIndex].X= a.X - b.X;
			subsPool[subsIndex].Y= a.Y - b.Y;
			return subsPool[subsIndex];
		}
		public static Vector neg(Vector a){
			negIndex++;
			negPool[negIndex].X= -a.X;
			negPool[negIndex].Y= -a.Y;
			return negPool[negIndex];
		}
		public static Vector multiply(Vector a, float s){
			multiplyIndex++;
			multiplyPool[multiplyIndex].X= a.X*s;
			multiplyPool[multiplyIndex].Y= a.Y*s;
			return multiplyPool[multiplyIndex];
		}
		public static Vector divide(Vector a, float s){
			divideIndex++;
			dividePool[divideIndex].X= a.X/s;
			dividePool[divideIndex].Y= a.Y/s;
			return dividePool[divideIndex];
		}
		public static float dotprod(Vector a, Vector b){
			return a.X*b.X + a.Y*b.Y;
		}
		public static float crossprod(Vector a, Vector b){
			return a.X*b.Y - a.Y*b.X;
		}
		//methods
		public float Length(){
			return (float)Math.sqrt(X*X+Y*Y);
		}
		/**
		 * A zero-length vector gives 0/0, which leaves both components NaN.
		 */
		public void normalize(){
			mag = Length();
			X= X/mag;
			Y= Y/mag;
		}
		/**
		 * Scales the argument by the dot product, which is a true projection only if the argument
		 * has unit length: (3,4) onto (1,0) gives dot 3 and the result (3,0).
		 */
		public Vector Project(Vector vector){
			thisDotV = dotprod(this, vector);
			return multiply(vector, thisDotV);
		}
		/**
		 * The float argument only selects this overload, which also stores the dot product for
		 * getMag.
		 */
		public Vector Project(Vector vector, float dummy){
			thisDotV = dotprod(this, vector);
			m_mag = thisDotV;
			return multiply(vector, thisDotV);
		}
		public float getMag(){
			return m_mag;
		}

	}
	public ZBodyPhysics()
	{
		m_mass = 1;
		m_inertia = 1;
		
		for (int i=0; i<30; i++){
			relativeToWorldPool[i] = new Vector();
			worldToRelativePool[i] = new Vector();
			addPool[i] = new Vector();
			subsPool[i] = new Vector();
			negPool[i] = new Vector();
			multiplyPool[i] = new Vector();
			dividePool[i] = new Vector();
		}
	}
	
	public static int relativeToWorldIndex = 0;
	public static int worldToRelativeIndex = 0;
	public static int addIndex = 0;
	public static int subsIndex = 0;
	public static int negIndex = 0;
	public static int multiplyIndex = 0;
	public static int divideIndex = 0;
	//resets all vector pool indices
	public void zeroVectorarrayIterator(){
		relativeToWorldIndex = 0;
		worldToRelativeIndex = 0;
		addIndex = 0;
		subsIndex = 0;
		negIndex = 0;
		multiplyIndex = 0;
		divideIndex = 0;
	}
	public void Setup(Vector size, float mass, int fps, float maxx, float maxy)
	{
		m_mass = mass;
		// For example, size (2,4) and mass 10 give 4*0.05*16*10 = 32.
		m_inertia = size.X*size.X*.05f * (size.Y*size.Y) * mass;
		maxX = maxx;
		maxY = maxy;
	}
	public void SetLocation(float locx, float locy, float angle)
	{
		m_position.X = locx;
		m_position.Y = locy;
		this.m_angle = angle;
	}
	public Vector GetPosition()
	{
		return m_position;
	}
	
	public void SetSteeringLock(float sl){
		// For example, sl 16 gives 80/20 = 4, and sl -4 divides by zero.
		steeringLock=80f/(sl+4);
	}
	
	void Update(float seconds)
	{
		m_oldposition = m_position;
		
		//calculate velocity (implicit)
		acceleration = Vector.divide(m_forces, m_mass);
		// Velocity is updated before position, so the position step uses the new velocity.
		// Pooled results are copied: the pool indices are reset after every update.
		Vector velocity = Vector.add(m_velocity, Vector.multiply(acceleration, seconds));
		m_velocity.X = velocity.X;
		m_velocity.Y = velocity.Y;
		
		
		
		//use symplectic Euler:
		//calculate position (explicit)
		Vector position = Vector.add(m_position, Vector.multiply(m_velocity, seconds));
		m_position.X = position.X;
		m_position.Y = position.Y;
		//reset forces:
		m_forces.X=0;
		m_forces.Y=0;
		
		//angular equivalents:
		//calculate angular acceleration
		angAcc = m_torque / m_inertia;
		//and angular velocity
		m_angularVelocity += angAcc*seconds;
		//and rotation
		m_angle += m_angularVelocity * seconds*steeringLock;
		
		m_torque = 0;
		
		// Only position is clamped and velocity is kept. Before Setup the bounds are 0, which pins
		// the body at the origin.
		if (m_position.X > maxX) m_position.X = maxX;
		if (m_position.X < -maxX) m_position.X = -maxX;
		if (m_position.Y > maxY) m_position.Y = maxY;
		if (m_position.Y < -maxY) m_position.Y = -maxY;
	}
	
	private static float[] vectors = new float[2];
	private static Matrix mat = new Matrix();
	
	private static Vector relativeToWorldPool[] = new Vector[30];
	private static Vector worldToRelativePool[] = new Vector[30];
	private static Vector addPool[] = new Vector[30];
	private static Vector subsPool[] = new Vector[30];
	private static Vector negPool[] = new Vector[30];
	private static Vector multiplyPool[] = new Vector[30];
	private static Vector dividePool[] = new Vector[30];
	
	public  Vector RelativeToWorld(Vector r)
	{
		relativeToWorldIndex ++;
		vectors[0] = r.X;
		vectors[1] = r.Y;
		// Converts radians to degrees for Matrix, so pi/2 becomes 90 and maps (1,0) to (0,1);
		// mapVectors ignores translation.
		mat.setRotate((m_angle/(float)Math.PI)*180);
		mat.mapVectors(vectors);
		relativeToWorldPool[relativeToWorldIndex].X = vectors[0];
		relativeToWorldPool[relativeToWorldIndex].Y = vectors[1];
		return relativeToWorldPool[relativeToWorldIndex];
	}

	public Vector WorldToRelative(Vector v) 
	{
		worldToRelativeIndex++;
		vectors[0] = v.X;
		vectors[1] = v.Y;
		// The negated angle applies the inverse rotation of RelativeToWorld.
		mat.setRotate((-m_angle/(float)Math.PI)*180);
		mat.mapVectors(vectors);
		worldToRelativePool[worldToRelativeIndex].X= vectors[0];
		worldToRelativePool[worldToRelativeIndex].Y= vectors[1];
		return worldToRelativePool[worldToRelativeIndex];
	}
	
	private static Vector tangent = new Vector();
	/**
	 * The absolute velocity of a point due to rotation and velocity.
	 */
	public Vector PointVel(Vector r)
	{
		// (-r.Y, r.X) is r turned a quarter turn. With angular velocity 2 and r = (1,0) the
		// rotational part is (0,2). This uses two pool slots.
		tangent.X = -r.Y;
		tangent.Y = r.X;
		return Vector.add(Vector.multiply(tangent, m_angularVelocity), m_velocity);
	}
			
	/**
	 * Apply a force to a point.
	 */
	public void AddForce(Vector force, Vector offset)
	{
		m_forces.X += force.X;
		m_forces.Y += force.Y;
		// The 2D cross product gives the torque: offset (1,0) and force (0,5) give 5.
		m_torque += Vector.crossprod(offset, force);
	}

	/**
	 * Resets all forces, torques and velocities.
	 */
	public void ResetForces()
	{
		m_forces.X = 0;
		m_forces.Y = 0;
		
		m_torque = 0;
		m_angularVelocity = 0;
		
		m_velocity.X = 0;
		m_velocity.Y = 0;
	}
}
