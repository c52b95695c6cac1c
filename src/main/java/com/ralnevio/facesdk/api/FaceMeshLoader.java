/*
 * Reads a bundled OBJ mesh asset and flattens it into matching triangle lists of positions and
 * normals. The constructor first collects v and vn values into flat float vectors and splits every
 * f line into tokens grouped as four-token quads. It then walks the quads twice, once for
 * positions and once for normals. Each quad is written as two triangles, 18 floats per array, in
 * the same vertex order, so index k of positions and of normals describe the same vertex.
 */
package com.ralnevio.facesdk.api;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

public final class FaceMeshLoader {

    public final float[] normals;
    public final float[] positions;

    public FaceMeshLoader(Context context) {
        Vector<Float> v = new Vector<>();
        Vector<Float> vn = new Vector<>();
        Vector<String> faces = new Vector<>();
        BufferedReader reader = null;
        try {
            // If the asset cannot be opened or read, the IOException is swallowed and the arrays
            // are sized from whatever was parsed, length 0 if nothing was; a malformed number is
            // not an IOException and escapes.
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open("Regula/face.obj")));

            String line;
            while ((line = reader.readLine()) != null) {
                String[] vec = line.split(" ");
                switch (vec[0]) {
                    case "v":
                        v.add(Float.valueOf(vec[1]));
                        v.add(Float.valueOf(vec[2]));
                        v.add(Float.valueOf(vec[3]));
                        break;
                    case "vn":
                        vn.add(Float.valueOf(vec[1]));
                        vn.add(Float.valueOf(vec[2]));
                        vn.add(Float.valueOf(vec[3]));
                        break;
                    case "f":
                        // A face with more than four vertex tokens is split into overlapping
                        // quads; otherwise vec[1] to vec[4] form one quad.
                        if (vec.length > 5) {
                            expandFaceIndices(vec, faces);
                        } else {
                            faces.add(vec[1]);
                            faces.add(vec[2]);
                            faces.add(vec[3]);
                            faces.add(vec[4]);
                        }
                        break;
                }
            }
        } catch (IOException e) {
            // ignore
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                // ignore
            }
        }
        // Sizes come from the token count: two quads give 8 tokens, and 8 / 4 * 9 * 2 = 36 floats
        // each.
        normals = new float[faces.size() / 4 * 9 * 2];
        positions = new float[faces.size() / 4 * 9 * 2];
        String[] p1, p2, p3, p4;
        int t2Index = 0;
        // Both branches add tokens in fours, so each pass consumes one whole quad and the loop
        // ends exactly at faces.size().
        for (int i = 0; i < faces.size() && i + 3 <= faces.size(); ) {
            // Each token is split on '/', with field 0 the position index and field 2 the normal
            // index.
            p1 = faces.get(i++).split("/");
            p2 = faces.get(i++).split("/");
            p3 = faces.get(i++).split("/");
            p4 = faces.get(i++).split("/");
            // positions
            int t1v1 = (Short.valueOf(p1[0]) - 1) * 3;
            // Indices are 1-based and each vertex has three floats, so token 5/2/7 gives position
            // offset (5 - 1) * 3 = 12; Short.valueOf rejects indices above 32767.
            int t1v2 = (Short.valueOf(p2[0]) - 1) * 3;
            int t1v3 = (Short.valueOf(p3[0]) - 1) * 3;
            int t2v1 = (Short.valueOf(p4[0]) - 1) * 3;
            // The second triangle reuses the first and third corners, so quad a b c d becomes
            // triangles (a, b, c) and (a, c, d).
            int t2v2 = t1v1;
            int t2v3 = t1v3;

            // t1v1, v
            t2Index = copyScaledPositions(t2Index, t1v1, v);
            // t1v2, v
            t2Index = copyScaledPositions(t2Index, t1v2, v);
            // t1v3, v
            t2Index = copyScaledPositions(t2Index, t1v3, v);
            // t2v2, v
            t2Index = copyScaledPositions(t2Index, t2v2, v);
            // t2v3, v
            t2Index = copyScaledPositions(t2Index, t2v3, v);
            // t2v1, v
            t2Index = copyScaledPositions(t2Index, t2v1, v);
        }
        // normals
        t2Index = 0;
        for (int i = 0; i < faces.size(); ) {
            p1 = faces.get(i++).split("/");
            p2 = faces.get(i++).split("/");
            p3 = faces.get(i++).split("/");
            p4 = faces.get(i++).split("/");
            // normals
            int t1v1Normal = (Short.valueOf(p1[2]) - 1) * 3;
            // For token 5/2/7 the normal is read from vn offset (7 - 1) * 3 = 18, unscaled.
            int t1v2Normal = (Short.valueOf(p2[2]) - 1) * 3;
            int t1v3Normal = (Short.valueOf(p3[2]) - 1) * 3;
            int t2v1Normal = (Short.valueOf(p4[2]) - 1) * 3;
            int t2v2Normal = t1v1Normal;
            int t2v3Normal = t1v3Normal;
            // t1v1, vn
            t2Index = copyNormals(t2Index, t1v1Normal, vn);
            // t1v2, vn
            t2Index = copyNormals(t2Index, t1v2Normal, vn);
            // t1v3, vn
            t2Index = copyNormals(t2Index, t1v3Normal, vn);
            // t2v2, vn
            t2Index = copyNormals(t2Index, t2v2Normal, vn);
            // t2v3, vn
            t2Index = copyNormals(t2Index, t2v3Normal, vn);
            // t2v1, vn
            t2Index = copyNormals(t2Index, t2v1Normal, vn);
        }
    }

    /**
     * Copies the three floats at the given vn offset and returns the write index three past the
     * one given.
     */
    private int copyNormals(int t2Index, int t1v1Normal, Vector<Float> vn) {
        normals[t2Index++] = vn.get(t1v1Normal++);
        normals[t2Index++] = vn.get(t1v1Normal++);
        normals[t2Index++] = vn.get(t1v1Normal);
        return t2Index;
    }

    /**
     * For a five-vertex face 1 2 3 4 5 the single pass (i = 2) adds quads 1 2 3 4 and 2 3 4 5;
     * each further vertex adds one more pass.
     */
    private static void expandFaceIndices(String[] vec, Vector<String> faces) {
        for (int i = 2; i + 3 < vec.length; i++) {
            faces.add(vec[1]);
            faces.add(vec[i]);
            faces.add(vec[i + 1]);
            faces.add(vec[i + 2]);
            // second quad
            faces.add(vec[2]);
            faces.add(vec[i + 1]);
            faces.add(vec[i + 2]);
            faces.add(vec[i + 3]);
        }
    }

    /**
     * Divides each coordinate by 50, so 25.0 becomes 0.5; starting at write index 0 it fills
     * positions[0..2] and returns 3.
     */
    private int copyScaledPositions(int t2Index, int t1v1, Vector<Float> v) {
        positions[t2Index++] = v.get(t1v1++) / 50f;
        positions[t2Index++] = v.get(t1v1++) / 50f;
        positions[t2Index++] = v.get(t1v1) / 50f;
        return t2Index;
    }
}
