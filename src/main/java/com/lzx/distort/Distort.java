/*
 * Warps a deformation mesh around a face found by android.media.FaceDetector. Each function reads
 * the vertices as interleaved x,y pairs for (width+1) by (height+1) points and works on a clone,
 * so Origin is left untouched. Only vertices inside a region placed from the face's eye midpoint
 * and eye distance move. Within an inner zone a vertex's offset from the region's centre is
 * multiplied by param; between that zone and an outer bound a second factor, param2, carries the
 * change down to the bound. Effects can be chained by passing one function's result as the next
 * one's Origin.
 */
package com.lzx.distort;

import android.graphics.PointF;
import android.media.FaceDetector;

/***
 * 本类功能：设置图片各像素点经变形后的图像，即网格（Mesh）的点的坐标的变化
 * 启动函数：BigChin
 *         LongChin
 *         BigEyes
 *         BigForeHead
 *         LongFace
 *         FatFace
 */
public class Distort {

    //range is the key of a Mesh, it determines the range of face which will be moved by the gesture, is supposed to be less than 1
    private static float range = 0.6f;

    //Single points' deformation function, distort point where (x,y) in coordinate, (centerX, centerY) in center, radius in the biggest distance from center to point
    //param in (0,1) to narrow and above 1 to distort
    public static float[] BigChin(float[] Origin,int width,int height,FaceDetector.Face face,float param) {
        // Moves vertices in a circle below the eyes. With integer eye distance e, the centre sits
        // 0.25e below the midpoint, the radius is 2.25e and top lies 1.575e above the centre; for
        // e = 40 that gives radius 90 and top 63 above the centre. In the lower half the radial
        // offset is scaled, and in the band from top down to the centre only x moves.
        float[] res = Origin.clone();

        PointF p = new PointF();
        face.getMidPoint(p);

        int eyesdist = (int) face.eyesDistance();
        int left = (int) p.x - eyesdist;
        int Top = (int) p.y - eyesdist;
        int right = (int) (p.x + eyesdist);
        int bottom = (int) p.y + eyesdist;

        float centerX = (right-left)/2 + left;
        float centerY = (float) (Top + (bottom-Top)/1.6);
        float radius = (bottom - centerY) * 3;

        float top = (float) (centerY - radius * 0.7);

        //scale applied to the part outside range * radius
        float param2 = (float) ((1-range*param)/(1-range) -0.05);

        for (int i = 0; i <= height; i++) {
            for (int j = 0; j <= width; j++) {
                // Vertex (i, j) sits in row i of width+1 points, two floats each. The array must
                // therefore hold at least (width+1)(height+1)*2 floats.
                int index = ((width + 1) * i + j) * 2;
                float x = res[index + 0];
                float y = res[index + 1];

                // distCenterX and distCenterY are the difference of point and center
                float distCenterX = x - centerX;
                float distCenterY = y - centerY;

                //Consider the point in the circle with radius centaered at (CenterX,CenterY)
                float d = (float) Math.sqrt(distCenterX * distCenterX + distCenterY
                        * distCenterY);
                if (d <= radius) {
                    if (y >= centerY) {
                        // Inside range * radius the offset is scaled by param. Beyond it, the
                        // first range * radius along the same direction is scaled by param and the
                        // remainder by param2, so the two pieces meet at the inner circle.
                        if (d <= range * radius) {
                            res[index + 0] = distCenterX * param + centerX;
                            res[index + 1] = distCenterY * param + centerY;
                        } else {
                            res[index + 0] = range * radius * distCenterX / d
                                    * param + (d - range * radius)
                                    * distCenterX / d * param2 + centerX;
                            res[index + 1] = range * radius * distCenterY / d
                                    * param + (d - range * radius)
                                    * distCenterY / d * param2 + centerY;
                        }
                    } else if (y > top) {

                        float newX;
                        if (Math.abs(distCenterX) <= range * radius)
                            newX = distCenterX * param;
                        else if (distCenterX < 0)
                            newX = -radius * range * param
                                    + (range * radius + distCenterX) * param2;
                        else
                            newX = range * radius * param
                                    + (distCenterX - range * radius) * param2;

                        // The x shift worked out for the row is weighted by a factor that is 1 at
                        // centerY and falls linearly to 0 at top. This blends the band into the
                        // untouched area above.
                        res[index + 0] = (top - centerY - distCenterY)
                                / (top - centerY)
                                * (newX - distCenterX) + distCenterX + centerX;
                    }
                }
            }
        }
        return res;
    }



    /**
     * Stretches vertically around each eye, placed at p.x ± eyesDistance/2 and the midpoint's
     * height. Only y changes, and only for vertices within bound (0.48 × eyesDistance) above or
     * below that height and within 0.4 × eyesDistance of an eye's x.
     */
    public static float[] BigEyes(float[] Origin,int width,int height,FaceDetector.Face face,float param) {

        float[] res = Origin.clone();

        PointF p = new PointF();
        face.getMidPoint(p);

        float field =  (float) (face.eyesDistance() * 0.8);
        float r = (float) (field * 0.2);
        float coefficent = r / (field * field);

        float bound = (float) (field * 0.6);

        float leftEyeX = p.x - face.eyesDistance() / 2;
        float leftEyeY = p.y;

        float rightEyeX = p.x + face.eyesDistance() / 2;
        float rightEyeY = p.y;

        float leftEyel = leftEyeX - field/2;
        float leftEyer = leftEyeX + field/2;
        float rightEyel = rightEyeX - field/2;
        float rightEyer = rightEyeX + field/2;
        for (int i = 0; i <= height; i++) {
            for (int j = 0; j <= width; j++) {
                int index = ((width + 1) * i + j) * 2;
                float x = res[index + 0];
                float y = res[index + 1];
                if(y<p.y+bound&&y>p.y-bound)
                {
                    if(x>leftEyel&&x<leftEyer)
                    {
                        // yy is the inner half-height. It equals r at the eye's x and falls as a
                        // parabola to 0.75 r at the edge of the field; e.g. eyesDistance 100 gives
                        // field 80, r 16, and yy 12 at the edge.
                        float yy=r-(x-leftEyeX)*coefficent*(x-leftEyeX);
                        if(y>leftEyeY-yy&&y<leftEyeY+yy)
                            res[index+1]=(y-leftEyeY)*param+leftEyeY;
                        else{
                            // Chosen so a vertex at bound stays in place, since yy × param +
                            // (bound − yy) × param2 = bound. With bound 48, yy 16 and param 1.5,
                            // param2 = 0.75, so an offset of 32 becomes 24 + 12 = 36.
                            float param2 = (bound - yy * param) / (bound - yy);
                            res[index+1]=(y-leftEyeY)*yy/Math.abs(y-leftEyeY)*param+
                                    (y-leftEyeY-(y-leftEyeY)*yy/Math.abs(y-leftEyeY))*param2+leftEyeY;
                        }

                    }
                    else if(x>rightEyel&&x<rightEyer)
                    {
                        float yy=r-(x-rightEyeX)*coefficent*(x-rightEyeX);
                        if(y>rightEyeY-yy&&y<rightEyeY+yy)
                            res[index+1]=(y-rightEyeY)*param+rightEyeY;
                        else{
                            float param2 = (bound - yy * param) / (bound - yy);
                            res[index+1]=(y-rightEyeY)*yy/Math.abs(y-rightEyeY)*param+
                                    (y-rightEyeY-(y-rightEyeY)*yy/Math.abs(y-rightEyeY))*param2+rightEyeY;
                        }
                    }
                }
            }
        }

        return res;

    }

    /**
     * Pushes the band above a line half an eye distance above the midpoint, for x within one eye
     * distance and up to 1.6 eye distances above that line. yy runs from r (0.7 × eyesDistance) at
     * the centre to 0.75 r at the sides. Only vertices above CenterY qualify, so the y < CenterY +
     * yy test always holds there.
     */
    public static float[] BigForeHead(float[] Origin,int width,int height,FaceDetector.Face face,float param) {

        float[] res = Origin.clone();

        PointF p = new PointF();
        face.getMidPoint(p);

        float CenterY = (float) (p.y - face.eyesDistance() * 0.5);
        float CenterX = p.x;

        float Left = p.x - face.eyesDistance();
        float Right = p.x + face.eyesDistance();

        float r = (float) ((Right - Left) * 0.35);
        float coefficent = r / ((Right - Left) * (Right - Left));

        float bound = (float) ((Right - Left) * 0.8);

        for (int i = 0; i <= height; i++) {
            for (int j = 0; j <= width; j++) {
                int index = ((width + 1) * i + j) * 2;
                float x = res[index + 0];
                float y = res[index + 1];
                if (x > Left && x < Right && y < CenterY && y > CenterY - bound) {
                    float yy = r - (x - CenterX) * coefficent
                            * (x - CenterX);
                    if (y > CenterY - yy && y < CenterY + yy)
                        res[index + 1] = (y - CenterY) * param + CenterY;
                    else {
                        float param2 = (bound - yy * param) / (bound - yy);
                        res[index + 1] = (y - CenterY) * yy / Math.abs(y - CenterY) * param
                                + (y - CenterY - (y - CenterY) * yy / Math.abs(y - CenterY))
                                * param2 + CenterY;
                    }

                }
            }
        }
        return res;
    }

    /**
     * Applies the same scheme below a line one eye distance under the midpoint, for x within 0.7
     * eye distances. With eyesDistance 50, bound is 70 and r is 28; param 1.2 then gives param2 =
     * (70 − 33.6) / 42 ≈ 0.867 at the centre column, so a vertex 40 below becomes 33.6 + 12 ×
     * 0.867 ≈ 44.0.
     */
    public static float[] LongChin(float[] Origin,int width,int height,FaceDetector.Face face,float param) {
        float[] res = Origin.clone();

        PointF p = new PointF();
        face.getMidPoint(p);

        float CenterY = (float) (p.y + face.eyesDistance());
        float CenterX = p.x;

        float Left = (float) (p.x - face.eyesDistance() * 0.7);
        float Right = (float) (p.x + face.eyesDistance() * 0.7);
        float r = (float) ((Right - Left) * 0.4);
        float coefficent = r / ((Right - Left) * (Right - Left));

        float bound = (Right - Left) * 1;

        for (int i = 0; i <= height; i++) {
            for (int j = 0; j <= width; j++) {
                int index = ((width + 1) * i + j) * 2;
                float x = res[index + 0];
                float y = res[index + 1];
                if (x > Left && x < Right && y < CenterY + bound && y > CenterY) {
                    float yy = r - (x - CenterX) * coefficent
                            * (x - CenterX);
                    if (y < CenterY + yy)
                        res[index + 1] = (y - CenterY) * param + CenterY;
                    else {
                        float param2 = (bound - yy * param) / (bound - yy);
                        res[index + 1] = (y - CenterY) * yy / Math.abs(y - CenterY) * param
                                + (y - CenterY - (y - CenterY) * yy / Math.abs(y - CenterY))
                                * param2 + CenterY;
                    }

                }
            }
        }
        return res;
    }

    /**
     * Centred on the same line as LongChin but acting both above and below it, over x within one
     * eye distance and y within 2.4 eye distances. With r at 1.6 eye distances, param scales most
     * of the face's height.
     */
    public static float[] LongFace(float[] Origin,int width,int height,FaceDetector.Face face,float param) {
        float[] res = Origin.clone();

        PointF p = new PointF();
        face.getMidPoint(p);

        float CenterY = p.y + face.eyesDistance();
        float CenterX = p.x;

        float Left = p.x - face.eyesDistance();
        float Right = p.x + face.eyesDistance();
        float r = (float) ((Right - Left) * 0.8);
        float coefficent = r / ((Right - Left) * (Right - Left));

        float bound = (float) ((Right - Left) * 1.2);

        for (int i = 0; i <= height; i++) {
            for (int j = 0; j <= width; j++) {
                int index = ((width + 1) * i + j) * 2;
                float x = res[index + 0];
                float y = res[index + 1];
                if (x > Left && x < Right && y < CenterY + bound && y > CenterY - bound) {
                    float yy = r - (x - CenterX) * coefficent
                            * (x - CenterX);
                    if (y > CenterY - yy && y < CenterY + yy)
                        res[index + 1] = (y - CenterY) * param + CenterY;
                    else {
                        float param2 = (bound - yy * param) / (bound - yy);
                        res[index + 1] = (y - CenterY) * yy / Math.abs(y - CenterY) * param
                                + (y - CenterY - (y - CenterY) * yy / Math.abs(y - CenterY))
                                * param2 + CenterY;
                    }

                }
            }
        }
        return res;
    }

    /**
     * The horizontal counterpart: only x changes, scaled about the midpoint's x. Rows run from 1.7
     * eye distances above the midpoint to 1.8 below, and columns extend 2.695 eye distances either
     * side. The inner half-width yy is 1.47 eye distances on the midpoint's row and shrinks
     * parabolically with vertical distance from it.
     */
    public static float[] FatFace(float[] Origin,int width,int height,FaceDetector.Face face,float param) {

        float[] res = Origin.clone();

        PointF p = new PointF();
        face.getMidPoint(p);

        float CenterY = p.y;
        float CenterX = p.x;

        float top = (float) (p.y - face.eyesDistance() * 1.7);
        float bottom = (float) (p.y + face.eyesDistance() * 1.8);
        float r = (float) ((bottom - top) * 0.42);
        float coefficent = r / ((bottom - top) * (bottom - top));

        float bound = (float) ((bottom - top) * 0.77);

        for (int i = 0; i <= height; i++) {
            for (int j = 0; j <= width; j++) {
                int index = ((width + 1) * i + j) * 2;
                float x = res[index + 0];
                float y = res[index + 1];
                if (x > CenterX - bound && x < CenterX + bound && y < bottom && y > top) {
                    float yy = r - (y - CenterY) * coefficent
                            * (y - CenterY);
                    if (x < CenterX + yy && x > CenterX - yy)
                        res[index + 0] = (x - CenterX) * param + CenterX;
                    else {
                        float param2 = (bound - yy * param) / (bound - yy);
                        res[index + 0] = (x - CenterX) * yy / Math.abs(x - CenterX) * param
                                + (x - CenterX - (x - CenterX) * yy / Math.abs(x - CenterX))
                                * param2 + CenterX;
                    }

                }
            }
        }
        return res;
    }

}
