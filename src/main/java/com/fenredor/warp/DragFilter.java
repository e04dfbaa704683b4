/*
 * Warps an image on the GPU by pulling pixels near a drag segment along it. The constructor and
 * the setters only store values. initShaderHandles looks up the uniform locations in the compiled
 * program, and passShaderValues then uploads the current values on each draw, so it depends on
 * initShaderHandles having run first. The names in the UNIFORM constants must match the uniforms
 * declared in the fragment shader.
 */
package com.fenredor.warp;

import android.graphics.PointF;
import android.opengl.GLES20;

import project.android.imageprocessing.filter.BasicFilter;

public class DragFilter extends BasicFilter {

	protected static final String UNIFORM_START = "u_Start";
	protected static final String UNIFORM_END= "u_End";
	protected static final String UNIFORM_RADIUS = "u_Radius";
	protected static final String UNIFORM_DISTORTION_AMOUNT = "u_DistortionAmount";
	protected static final String UNIFORM_ASPECT_RATIO = "u_AspectRatio";
	
	/**
	 * Only the references are kept, so changing the passed PointF objects later also changes what
	 * the next draw uploads.
	 */
	private PointF start;
	private PointF end;
	private float radius;
	private float distortionAmount;
	private float aspectRatio;
	
	private int startHandle;
	private int endHandle;
	private int radiusHandle;
	private int distortionAmountHandle;
	private int aspectRatioHandle;
	
	public DragFilter(PointF start, PointF end, float radius, float
			distortionAmount, float aspectRatio) {
		this.start = start;
		this.end = end;
		this.radius = radius;
		this.distortionAmount = distortionAmount;
		this.aspectRatio = aspectRatio;
	}

	@Override
	protected void initShaderHandles() {
		super.initShaderHandles();
		startHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_START);
		endHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_END);
		radiusHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_RADIUS);
		distortionAmountHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_DISTORTION_AMOUNT);
		aspectRatioHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_ASPECT_RATIO);
	}

	@Override
	protected void passShaderValues() {
		super.passShaderValues();
		GLES20.glUniform2f(startHandle,start.x,start.y);
		GLES20.glUniform2f(endHandle,end.x,end.y);
		GLES20.glUniform1f(radiusHandle,radius);
		GLES20.glUniform1f(distortionAmountHandle,distortionAmount);
		GLES20.glUniform1f(aspectRatioHandle,aspectRatio);
	}
	
	/**
	 * Takes effect at the next passShaderValues call; nothing is sent to the GPU here.
	 */
	public void setEnd(PointF end) {
		this.end = end;
	}

	public void setStart(PointF start) {
		this.start = start;
	}

	@Override
	protected String getFragmentShader() {

		// The shader works inside a circle centred on the drag midpoint, with the drag length as
		// its radius. There the sample coordinate moves by a quarter of (end - start), weighted by
		// a cosine from 1 at the centre to 0 at the edge. Example: start (0.125, 0.9) and end
		// (0.125, 0.8) give radius 0.1. The offset is (0, -0.025) at (0.125, 0.85) and (0,
		// -0.0125) at distance 0.05.
		return 	"precision highp float;\n"

		+ "uniform sampler2D u_Texture0;\n"

		+ "varying vec2 v_TexCoord;\n" 

		+ "uniform vec2 u_Start;\n"

		+ "uniform vec2 u_End;\n"

		+ "uniform float u_Radius;\n"

		+ "uniform float u_DistortionAmount;\n"

		+ "uniform float u_AspectRatio;\n" 

		+ "void main(){\n" 

		+ "   highp vec2 textureCoordinateToUse = v_TexCoord;\n" 

		+ "   highp float dragdistance = distance(u_End, u_Start);\n"
		+ "   highp float dist = distance((u_End + u_Start)/2.0, textureCoordinateToUse);\n"
		+ "   if (dist < dragdistance) {\n"
		+ "     vec2 maxdistort = (u_End - u_Start) / 4.0;\n"
		+ "     float normalizeddistance = dist / dragdistance;\n"
		+ "     float normalizedimpact = (cos(normalizeddistance*3.14159265359)+1.0)/2.0;\n"
		+ "     textureCoordinateToUse += (maxdistort * normalizedimpact);\n"
		+ "   }\n"
		
		+ "   gl_FragColor = texture2D(u_Texture0, textureCoordinateToUse);\n" 
		+ "}\n"; 
	}
}
