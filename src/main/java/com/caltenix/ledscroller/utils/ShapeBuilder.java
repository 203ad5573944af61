package com.caltenix.ledscroller.utils;

/**
 * a class for dealing with various shapes, currently
 * limited to quads
 *
 */
public class ShapeBuilder {
	/**
	 * convenience function takes 4 vertexes and converts to a list of 
	 * triangles that represent a quad
	 * @param v1 top right vertex
	 * @param v2 top left vertex
	 * @param v3 bottom right vertex
	 * @param v4	bottom left vertex
	 * @param CoordsPerVertex number of coordinates per vertex, include texture coords
	 * @return a float array with 6 vertexes representing the quad to be stuffed into a vbo
	 */
	public static float[] generateQuadData(final float[] v1, final float[] v2,
			final float[] v3, final float[] v4, final int CoordsPerVertex) {

		// v1 = top right, v2 = top left, v3 = bottom right, v4 = bottom left
		
		int idx = 0;
		// Six vertexes because the quad is drawn as two triangles sharing the v2-v3 diagonal; with
		// 5 coords per vertex this is 30 floats.
		final int QuadElementCount = 6 * CoordsPerVertex;
		final float v[] = new float[QuadElementCount];

		// first triangle
		for (int xyz = 0; xyz < CoordsPerVertex; xyz++) {
			// Only the first CoordsPerVertex entries of each input are read, so each input must be
			// at least that long.
			v[idx++] = v1[xyz];
		}
		for (int xyz = 0; xyz < CoordsPerVertex; xyz++) {
			// Order v1, v3, v2 then v3, v4, v2 gives both triangles the same winding, which
			// matters if face culling is enabled.
			v[idx++] = v3[xyz];
		}
		for (int xyz = 0; xyz < CoordsPerVertex; xyz++) {
			v[idx++] = v2[xyz];
		}

		// second triangle
		for (int xyz = 0; xyz < CoordsPerVertex; xyz++) {
			v[idx++] = v3[xyz];
		}
		for (int xyz = 0; xyz < CoordsPerVertex; xyz++) {
			v[idx++] = v4[xyz];
		}
		for (int xyz = 0; xyz < CoordsPerVertex; xyz++) {
			v[idx++] = v2[xyz];
		}

		return v;
	}
}
