/*
 * Helpers for NV21 camera frames and face rectangles. prepareImage hands a frame to a native
 * routine that halves and rotates it, and tags the result with rotation 0. The overlap scores feed
 * nearestFace, which matches a face against candidates inside an expanded search area. The crop
 * methods cut rectangles out of grayscale or NV21 buffers. cropBigFace widens the face rect, with
 * more margin above than below, before delegating to cropRectNv21Image, which snaps edges to even
 * coordinates so chroma pairs stay intact.
 */
package megvii.megfaceandroid.util;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.List;

import megvii.megfaceandroid.MegfaceFace;
import megvii.megfaceandroid.types.MegfaceFloatPoint;
import megvii.megfaceandroid.types.MegfaceImage;
import megvii.megfaceandroid.types.MegfaceRect;

public class MegfaceUtil {
	protected static final String DEBUG_TAG = "MegfaceUtil";

	/**
	 * For 90 or 270 the output width and height swap, and both are halved (scale 2), so 640x480 at
	 * rotation 90 becomes 240x320. Any rotation other than 0, 90, 180 or 270 returns null.
	 */
	public static MegfaceImage prepareImage(MegfaceImage megAllImage) {
		MegfaceImage image = null;
		switch (megAllImage.rotation) {
		case 90:
		case 270:
			image = new MegfaceImage(
					resizeAndRotateNv21(megAllImage.image, megAllImage.width,
							megAllImage.height, megAllImage.rotation,
							megAllImage.mirror, 2), megAllImage.height / 2,
					megAllImage.width / 2,
					0, megAllImage.mirror);
			break;
		case 180:
		case 0:
			image = new MegfaceImage(
					resizeAndRotateNv21(megAllImage.image, megAllImage.width,
							megAllImage.height, megAllImage.rotation,
							megAllImage.mirror, 2), megAllImage.width / 2,
					megAllImage.height / 2,
					0, megAllImage.mirror);
			break;
		default:
			break;
		}

		return image;
	}

	private static native byte[] resizeAndRotateNv21(byte[] data, int width,
			int height, int rotation, boolean mirror, int scale);


	
    /**
     * Standard 2D rotation about pivot, with angle in radians as Math.cos expects: point (2,1),
     * pivot (1,1), angle π/2 gives (1,2).
     */
    private static MegfaceFloatPoint rotatePoint(MegfaceFloatPoint point,MegfaceFloatPoint pivot, double angle){  
        	double x, y;
        	x = point.x - pivot.x;
        	y = point.y - pivot.y;
            double nx = x*Math.cos(angle) - y*Math.sin(angle);
            double ny = x*Math.sin(angle) + y*Math.cos(angle);
            return new MegfaceFloatPoint((float)(nx + pivot.x),(float)(ny + pivot.y));
    }

    /**
     * Returns a square centred on the nose whose half-side is the largest x or y distance from the
     * nose to either eye. Nose (100,100) with eyes (80,70) and (120,72) gives l=30 and rect
     * (70,70,130,130).
     */
    public static Rect noseRect(Point nose, Point lefteye,Point righteye){
        int l = 0;
        l = Math.max(l,Math.abs(lefteye.x-nose.x));
        l = Math.max(l,Math.abs(righteye.x-nose.x));
        l = Math.max(l,Math.abs(lefteye.y-nose.y));
        l = Math.max(l,Math.abs(righteye.y-nose.y));
        Rect rect = new Rect(nose.x-l,nose.y-l,nose.x+l,nose.y+l);
        return rect;  
    }
	 
	
	/**
	 * Squared intersection area divided by the product of both areas, so identical rects score 1
	 * and disjoint ones 0. Two 10x10 rects offset by 5 in x share 50, giving 2500/10000=0.25.
	 */
	public static double faceRectSimilarity(MegfaceFace f1, MegfaceFace f2) {
		int f1Area = (f1.rect.right - f1.rect.left)
				* (f1.rect.bottom - f1.rect.top);
		int f2Area = (f2.rect.right - f2.rect.left)
				* (f2.rect.bottom - f2.rect.top);
		int left = Math.max(f1.rect.left, f2.rect.left);
		int right = Math.min(f1.rect.right, f2.rect.right);
		int top = Math.max(f1.rect.top, f2.rect.top);
		int bottom = Math.min(f1.rect.bottom, f2.rect.bottom);
		// w and h are long so that w*w*h*h is computed in long rather than int; a zero-area rect
		// turns the double division into NaN or infinity.
		long w = Math.max(right - left, 0);
		long h = Math.max(bottom - top, 0);
		double similarity = w * w * h * h / (double) f1Area / f2Area;
		return similarity;
	}

	/**
	 * Fraction of the face's area lying inside bigRect: a 10x10 face whose right half is inside
	 * scores 50/100=0.5.
	 */
	public static double faceIntegrity(MegfaceRect bigRect, MegfaceFace face) {
		int faceArea = (face.rect.right - face.rect.left)
				* (face.rect.bottom - face.rect.top);
		MegfaceRect inter = new MegfaceRect(0, 0, 0, 0);

		inter.left = Math.max(face.rect.left, bigRect.left);
		inter.right = Math.min(face.rect.right, bigRect.right);
		inter.top = Math.max(face.rect.top, bigRect.top);
		inter.bottom = Math.min(face.rect.bottom, bigRect.bottom);
		int w = Math.max(inter.right - inter.left, 0);
		int h = Math.max(inter.bottom - inter.top, 0);
		double integrity = (w * h) / (double) faceArea;
		return integrity;
	}

	/**
	 * threshold is both the minimum similarity and the running best, so res ends as the
	 * highest-scoring candidate above the initial threshold, the earlier one on ties, or null if
	 * none passes.
	 */
	public static MegfaceFace nearestFace(MegfaceFace face,
			List<MegfaceFace> faceList, double threshold, double scaleExpand) {
		MegfaceFace res = null;

		int faceW = face.rect.right - face.rect.left;
		int faceH = face.rect.bottom - face.rect.top;
		int scaleFaceW = (int) (faceW * scaleExpand);

		// Expanded search area around the face, clipped to the image bounds
		MegfaceRect scaleRect = new MegfaceRect(Math.max(face.rect.left
				- scaleFaceW, 0), Math.max(
				face.rect.top - (int) (faceH * scaleExpand * 1.2), 0), Math.min(
				face.rect.right + scaleFaceW, face.image.width), Math.min(
				face.rect.bottom + (int) (faceH * scaleExpand * 0.8),
				face.image.height));

		for (MegfaceFace f : faceList) {
			// Candidates less than half inside the search area are skipped before scoring.
			if (faceIntegrity(scaleRect, f) < 0.5)
				continue;
			double similarity = faceRectSimilarity(face, f);
			if (similarity > threshold) {
				threshold = similarity;
				res = f;
			}
		}

		return res;
	}

	/**
	 * Clamps the caller's Rect in place, then copies one byte per pixel row by row. Rect
	 * (-5,10,50,20) with width 40 becomes (0,10,40,20), giving 400 bytes.
	 */
	public static MegfaceImage cropRectGrayImage(byte[] source,
			Rect rect, int width, int height) {
		rect.left = rect.left > 0 ? rect.left : 0;
		rect.top = rect.top > 0 ? rect.top : 0;
		rect.right = rect.right < width ? rect.right : width;
		rect.bottom = rect.bottom < height ? rect.bottom : height;

		int wid = rect.right - rect.left;
		int hig = rect.bottom - rect.top;
		byte[] data = new byte[wid * hig];

		int index = 0;
		for (int i = rect.top; i < rect.bottom; i++) {
			System.arraycopy(source, i * width + rect.left, data, index, wid);
			index += wid;
		}

		MegfaceImage image = new MegfaceImage();
		image.image = data;
		image.width = wid;
		image.height = hig;
		return image;
	}
	
	/**
	 * Also writes into faceRect the face's position relative to the crop. Face top 101, h 50,
	 * scaleExpand 0.5 gives scaleH1=30 and rect.top 71; the crop starts at the even row 70, so
	 * faceRect.top=30+1=31.
	 */
	public static MegfaceImage cropBigFace(MegfaceFace face,
			MegfaceImage megallimage, float scaleExpand ,MegfaceRect faceRect) {
		int w = face.rect.right - face.rect.left;
		int h = face.rect.bottom - face.rect.top;
		int scaleW = (int) (w * scaleExpand);
		int scaleH1 = (int) (h * scaleExpand * 1.2F);
		int scaleH2 = (int) (h * scaleExpand * 0.8F);
		Rect rect = new Rect(face.rect.left - scaleW, face.rect.top - scaleH1,
				face.rect.right + scaleW, face.rect.bottom + scaleH2);
		MegfaceImage bigFace = cropRectNv21Image(megallimage.image, rect,
				megallimage.width, megallimage.height);
		bigFace.mirror = megallimage.mirror;
		
		// The % 2 term adds back the row or column dropped when cropRectNv21Image rounds the start
		// down to even; if the expanded edge was at or below 0 the crop starts at 0, so the face's
		// own coordinate is already relative.
		if(rect.top > 0){
			faceRect.top = scaleH1 + rect.top % 2;
		}else{
			faceRect.top = face.rect.top;
		}
		if(rect.left > 0){
			faceRect.left = scaleW + rect.left % 2;
		}else{
			faceRect.left = face.rect.left;
		}
		
		
		
		faceRect.top = faceRect.top > 0 ? faceRect.top : 0;
		faceRect.left = faceRect.left > 0 ? faceRect.left : 0;
		
		// Bottom and right keep the original face size but are clamped to the cropped image.
		faceRect.bottom = faceRect.top + h ;
		faceRect.bottom = faceRect.bottom < bigFace.height ? faceRect.bottom : bigFace.height ;
		faceRect.right = faceRect.left + w;
		faceRect.right = faceRect.right < bigFace.width ? faceRect.right : bigFace.width ;
		
		return bigFace;
	}

	public static MegfaceImage cropBigFace(MegfaceFace face,
			MegfaceImage megallimage, float scaleExpand) {
		int w = face.rect.right - face.rect.left;
		int h = face.rect.bottom - face.rect.top;
		int scaleW = (int) (w * scaleExpand);
		int scaleH1 = (int) (h * scaleExpand * 1.2F);
		int scaleH2 = (int) (h * scaleExpand * 0.8F);
		Rect rect = new Rect(face.rect.left - scaleW, face.rect.top - scaleH1,
				face.rect.right + scaleW, face.rect.bottom + scaleH2);
		MegfaceImage bigFace = cropRectNv21Image(megallimage.image, rect,
				megallimage.width, megallimage.height);
		bigFace.mirror = megallimage.mirror;
		return bigFace;
	}

	public static MegfaceImage cropFaceNv21Image(MegfaceFace face,
			MegfaceImage megallimage) {
		Rect rect = new Rect(face.rect.left, face.rect.top, face.rect.right,
				face.rect.bottom);
		MegfaceImage faceImage = cropRectNv21Image(megallimage.image, rect,
				megallimage.width, megallimage.height);
		faceImage.mirror = megallimage.mirror;
		return faceImage;
	}

	/**
	 * NV21 stores width*height luma bytes followed by interleaved V/U rows at half vertical
	 * resolution. Left and top round down to even, right and bottom round up, so left 3 and right
	 * 10 give columns 2..10 and wid 8; the output holds wid*hig*3/2 bytes.
	 */
	public static MegfaceImage cropRectNv21Image(byte[] image, Rect rect,
			int width, int height) {
		Rect rc = new Rect();
		rc.left = (rect.left > 0 ? rect.left : 0) / 2 * 2;
		rc.right = rect.right < width ? rect.right : width;
		rc.right = (rc.right + 1) / 2 * 2;
		rc.top = (rect.top > 0 ? rect.top : 0) / 2 * 2;
		rc.bottom = rect.bottom < height ? rect.bottom : height;
		rc.bottom = (rc.bottom + 1) / 2 * 2;

		int wid = rc.right - rc.left;
		int hig = rc.bottom - rc.top;
		byte[] data = new byte[wid * hig / 2 * 3];

		int index = 0;
		int idx = rc.top * width + rc.left;
		for (int i = rc.top; i < rc.bottom; i++) {
			System.arraycopy(image, idx, data, index, wid);
			index += wid;
			idx += width;
		}
		// Chroma row rc.top/2 starts after the luma plane; an even rc.left keeps each V/U pair
		// aligned, and stepping i by 2 copies hig/2 chroma rows.
		idx = width * height + rc.top / 2 * width + rc.left;
		for (int i = rc.top; i < rc.bottom; i += 2) {
			System.arraycopy(image, idx, data, index, wid);
			index += wid;
			idx += width;
		}

		MegfaceImage res = new MegfaceImage();
		res.image = data;
		res.width = wid;
		res.height = hig;
		return res;
	}

}
