/*
 * Fills the curved bridge that joins two circles on a canvas, so the circles look like one
 * stretching blob. Only draw is public; it uses the three private helpers for vector length, point
 * distance and polar-to-Cartesian conversion. It finds where the bridge meets each circle's edge,
 * builds Bézier handles from those points, and traces a closed path. handleScale sets how far the
 * contact points spread from the line between the centres. maxHandleLength caps the curve handles,
 * and maxDistance is the gap beyond which nothing is drawn.
 */
package com.talletia.mifavor.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class MetaBall {
	/**
	 * Euclidean length of a 2D vector held as {x, y}.
	 */
	private float getLength(float[] vector){
		return (float)Math.sqrt(vector[0] * vector[0] + vector[1] * vector[1]);
	}
	

	private float getDistance(float[] p1, float[] p2){
		return (float)Math.sqrt((p1[0]-p2[0]) * (p1[0]-p2[0]) + 
					(p1[1]-p2[1]) * (p1[1]-p2[1]));
	}
	
	/**
	 * Converts an angle in radians and a length into an {x, y} offset from the origin.
	 */
	private float[] getVector(float radians, float length){
		float x = (float)(Math.cos(radians) * length);
		float y = (float)(Math.sin(radians) * length);
		
		return new float[]{x,y};
	}
	
	public void draw(Canvas canvas, int x1, int y1, int radius1, int x2, int y2, 
						int radius2, Paint paint, float handleScale, 
						float maxHandleLength, float maxDistance){
		// Bounding boxes of both circles; circle1 is reused later by addArc.
		RectF circle1 = new RectF();
		circle1.left = x1 - radius1;
		circle1.top = y1 - radius1;
		circle1.right = circle1.left + radius1 * 2;
		circle1.bottom = circle1.top + radius1 * 2;
		RectF circle2 = new RectF();
		circle2.left = x2 - radius2;
		circle2.top = y2 - radius2;
		circle2.right = circle2.left + radius2 * 2;
		circle2.bottom = circle2.top + radius2 * 2;
		float[] center1 = new float[]{circle1.centerX(),circle1.centerY()};
		float[] center2 = new float[]{circle2.centerX(),circle2.centerY()};
		float distanceCenter = getDistance(center1, center2);
		float radius1Actual = circle1.width() / 2f;
		float radius2Actual = circle2.width() / 2f;
		float u1 = 0f;
		float u2 = 0f;

		// Returns early so the divisions by the radii below never divide by zero.
		if(radius1Actual == 0f || radius2Actual == 0f){
			return;
		}
		
		if(distanceCenter > maxDistance){
			return;
		}
		
		// When one circle lies wholly inside the other there is no outer bridge, and acos below
		// could get an argument outside [-1, 1].
		if(distanceCenter <= Math.abs(radius1Actual - radius2Actual)){
			return;
		}
		
		// For overlapping circles, u1 and u2 are the half-angles to the intersection points, from
		// the law of cosines. With both radii 10 and distance 15, u1 = acos((100+225-100)/300) =
		// acos(0.75), about 0.72 rad. Separate circles keep 0.
		if(distanceCenter < radius1Actual + radius2Actual){
			u1 = (float)Math.acos((radius1Actual*radius1Actual + 
						distanceCenter*distanceCenter - radius2Actual*radius2Actual) 
						/ (2f * radius1Actual * distanceCenter));
			u2 = (float)Math.acos((radius2Actual*radius2Actual + 
					distanceCenter*distanceCenter - radius1Actual*radius1Actual) 
					/ (2f * radius2Actual * distanceCenter));
		}
		
		float angleBetweenCenters = (float)Math.atan2(center2[1] - center1[1], center2[0] - center1[0]);
		// Angle of the outer tangent from each centre; equal radii give acos(0), which is π/2.
		float maxSpread = (float)Math.acos((radius1Actual - radius2Actual) / distanceCenter);
		
		// handleScale 0 puts the contact points at the intersections, and 1 puts them at the
		// tangent angle.
		float angle1 = angleBetweenCenters + u1 + (maxSpread - u1) * handleScale;
		float angle2 = angleBetweenCenters - u1 - (maxSpread - u1) * handleScale;
		
		float angle3 = (float)(angleBetweenCenters + Math.PI - u2 - (Math.PI - u2 - maxSpread) * handleScale);
		float angle4 = (float)(angleBetweenCenters - Math.PI + u2 + (Math.PI - u2 - maxSpread) * handleScale);
		
		// Contact points relative to each centre, then shifted to canvas coordinates.
		float[] p1 = getVector(angle1, radius1Actual);
		float[] p2 = getVector(angle2, radius1Actual);
		float[] p3 = getVector(angle3, radius2Actual);
		float[] p4 = getVector(angle4, radius2Actual);
		
		float[] p1w = new float[]{p1[0] + center1[0], p1[1] + center1[1]};
		float[] p2w = new float[]{p2[0] + center1[0], p2[1] + center1[1]};
		float[] p3w = new float[]{p3[0] + center2[0], p3[1] + center2[1]};
		float[] p4w = new float[]{p4[0] + center2[0], p4[1] + center2[1]};
		
		// Handles shrink as the circles come close: the distance must reach half the summed radii
		// before the factor reaches 1.
		float handleScale2 = Math.min(1f, distanceCenter * 2f / (radius1Actual + radius2Actual));
		float handleLength = Math.min(handleScale * maxHandleLength, 
				getLength(new float[]{p1w[0] - p3w[0], p1w[1] - p3w[1]}) / (radius1Actual + radius2Actual)) * handleScale2;
		float d2 = handleLength * radius1Actual;
		float d3 = handleLength * radius2Actual;
        // Handle offsets point along the tangent of each circle, perpendicular to the radius, so
        // the curves leave each edge smoothly.
        float[] p1tmp = getVector(angle1 - (float)(Math.PI / 2f), d2);
        float[] p3tmp = getVector(angle3 + (float)(Math.PI / 2f), d3);
        float[] p4tmp = getVector(angle4 - (float)(Math.PI / 2f), d3);
        float[] p2tmp = getVector(angle2 + (float)(Math.PI / 2f), d2);
        
	    float temp = p2w[1] - y1;
	    temp /= p2w[0] - x1;
        float d;
        float d1 = (float)Math.toDegrees(Math.atan(temp));
        temp = p4w[1] - y1;
        temp /= p4w[0] - x1;
        float d4 = (float)Math.toDegrees(Math.atan(temp));
        
        if(d4 > 180){
            d = d4 - 90f;
        }else{
        	if(d1 > 180){
                d = d1 - 90f;
            }else{
                d = d1;
            }
        }
        
        // Outline runs p1 to p3 by curve, a line to p4, and a curve back to p2, before an arc on
        // the first circle.
        Path p = new Path();
        p.moveTo(p1w[0], p1w[1]);
        p.cubicTo(p1w[0] + p1tmp[0], p1w[1] + p1tmp[1], p3w[0] + p3tmp[0],
                p3w[1] + p3tmp[1], p3w[0], p3w[1]);
        p.lineTo(p4w[0], p4w[1]);
        p.cubicTo(p4w[0] + p4tmp[0], p4w[1] + p4tmp[1], p2w[0] + p2tmp[0],
                p2w[1] + p2tmp[1], p2w[0], p2w[1]);
        p.addArc(circle1, d - 90f, d4 - 90f);
        p.close();
        
        canvas.drawPath(p, paint);
	}
	
}
