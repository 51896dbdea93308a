package com.samsung.android.sdk.camera.image;

import android.graphics.Matrix;

import com.samsung.android.sdk.camera.internal.SDKUtil;

/**
 * <p>
 * The root class for SCameraImage library.
  */
public class SCameraImageCore {

    /**
     * Log tag
     */
    protected static final String TAG = "SCameraImageCore";

    /**
     * Package-private; the flag goes to the native layer unchanged, with no range check here.
     */
    void setDataDivisionFlag(int flag) {
    	SCameraImageInterface.nativeSetDataDivisionFlag(flag); 
    }

    /**
     * Filter spacial function.<br>
     * This method applies filter to the given SCameraImage.<p>
     * <i>filterKernel</i> should be odd and zero-sum. <br>* Ex) 
     * <pre>(similar to edge enhancement)
     *  0,  0,  0,
     * -1,  1,  0,
     *  0,  0,  0 
     *  </pre>
     *  <pre>(edge detection)
     * -1, -1, -1,
     * -1,  8, -1,
     * -1, -1, -1 
     * </pre>
     * @param inputImage   the instance of SCameraImage which is processed 
     * @param filterKernel   kernel of filter, must be square(A*A) 
     * @return the result of filtered image.
     */
    public static SCameraImage filterSpatial(SCameraImage inputImage, SCameraImageMatrix filterKernel) {
    	// A width of -1 is rejected like null. For SCameraImageMatrix, -1 is the state after
    	// release() or after the address-only constructor. The kernel's squareness and oddness
    	// from the description above are not checked here.
    	if (inputImage == null || filterKernel == null ||
    			inputImage.getWidth() == -1 || filterKernel.getWidth() == -1) {
    		throw new IllegalArgumentException("Input data is null");
    	}
    	
    	SCameraImage RGBImage = inputImage;
    	// Native processing here is given format 3 only. Other formats are converted into a
    	// separate image first, so the caller's image is not converted in place.
    	if (inputImage.getFormat() != 3){
    		RGBImage = SCameraImageCore.convertImageFormat(inputImage, 3);
    	}
    	SCameraImage reImage = new SCameraImage(SCameraImageInterface
                .nativeFilterSpatial(RGBImage.getImageAddr(), filterKernel.getAddress()));
    	// Only the temporary converted image is released. Comparing native addresses keeps the
    	// caller's own image alive when no conversion happened. The returned image is new and
    	// belongs to the caller.
    	if (RGBImage.getImageAddr() != inputImage.getImageAddr() ){
    		RGBImage.release();
    	}
        return reImage;

    }

    /**
     *  Warps affine function.<br>
     *  This method applies affine transformation to the given SCameraImage.<p>
     * <i>affineMatrix</i> should be 3x3 affine matrix.<p>
     * * Ex)
     * <pre>M=
     * m00, m01, 0,
     * m10, m11, 0,
     * 0,  0, 1
     * x' = dst.x = m00*src.x + m01*src.y
     * y' = dst.y = m10*src.x + m11*src.y
     * </pre>
     * @param inputImage   the instance of SCameraImage which is processed 
     * @param affineMatrix     instance of SCameraImageMatrix. 
     * @return the result of affined Image.
     */ 
    public static SCameraImage warpAffine(SCameraImage inputImage, SCameraImageMatrix affineMatrix) {
    	if (inputImage == null || inputImage.getWidth() == -1 ){
    		throw new IllegalArgumentException("Input data is null");
    	}
    	if (affineMatrix == null || affineMatrix.getWidth() == -1){
    		throw new IllegalArgumentException("Input matrix is null");   		
    	}
    	// Exactly 3x3 is required, so a 2x3 matrix is rejected even though its last row would be
    	// constant.
    	if (affineMatrix.getWidth()!=3 || affineMatrix.getHeight()!=3){
    		throw new IllegalArgumentException("Illegal dimension of transform matrix. must be 3*3.");
    	}

    	SCameraImage RGBImage = inputImage;
    	// The same format-3 conversion and release rule as in filterSpatial applies.
    	if (inputImage.getFormat() != 3){
    		RGBImage = SCameraImageCore.convertImageFormat(inputImage, 3);
    	}
    	
        SCameraImage reImage = new SCameraImage(SCameraImageInterface
                .nativeWarpAffine(RGBImage.getImageAddr(), affineMatrix.getAddress()));
    	if (RGBImage.getImageAddr() != inputImage.getImageAddr() ){
    		RGBImage.release();
    	}
        return reImage;       
    }
	
    /**
     * Calculates Affine rotation.<br>
     *  This method calculates affine rotation.
     * @param transformMatrix     instance of SCameraImageMatrix to be modified. 
     * @param degrees     Rotation Degree in degrees.
     * @param px x Coordinate of rotation
     * @param py y Coordinate of rotation
     */    
    public static void calculateAffineRotation(SCameraImageMatrix transformMatrix, float degrees, float px, float py) {
    	if (transformMatrix == null || transformMatrix.getWidth() == -1){
    		throw new IllegalArgumentException("Input matrix is null");    		
    	}
    	if (transformMatrix.getHeight()!=3 || transformMatrix.getWidth()!=3){
    		throw new IllegalArgumentException("Illegal dimension of transform matrix. must be 3*3.");
    	}
    	
    	float[] datas;
    	    	
		// The values pass through android.graphics.Matrix, which reads and writes the 9 values row
		// by row.
		Matrix tempMat = new Matrix();
		datas = transformMatrix.getValues();
		tempMat.setValues(datas);
		// Post-rotation about (px, py) is applied after the transform already held, so call order
		// matters. For example, scale(2,2) then translation(10,0) maps x=1 to 12, while
		// translation then scale maps it to 22.
		tempMat.postRotate(degrees, px, py);
		// getValues writes into the same array. The native matrix does not change until setValues
		// below copies it back.
		tempMat.getValues(datas);
		
		transformMatrix.setValues(datas);

    }

    /**
     * Calculate Affine translation.<br>
     *  This method calculates affine translation.
     * @param transformMatrix    instance of SCameraImageMatrix to be modified.
     * @param dx    Moving distance to X axis
     * @param dy    Moving distance to Y axis
     */  
    public static void calculateAffineTranslation(SCameraImageMatrix transformMatrix, float dx, float dy) {
    	if (transformMatrix == null || transformMatrix.getWidth() == -1){
    		throw new IllegalArgumentException("Input matrix is null");    		
    	}
    	if (transformMatrix.getHeight()!=3 || transformMatrix.getWidth()!=3){
    		throw new IllegalArgumentException("Illegal dimension of transform matrix. must be 3*3.");
    	}
    	
    	float[] datas;
    	
		Matrix tempMat = new Matrix();
		datas = transformMatrix.getValues();
		tempMat.setValues(datas);
		// Starting from identity, translation (10, 20) gives 1,0,10, 0,1,20, 0,0,1.
		tempMat.postTranslate(dx, dy);
		tempMat.getValues(datas);
		
		transformMatrix.setValues(datas);
    }
   
    /**
     * Calculate Affine scaling..<br>
     * This method calculate affine scaling.
     * @param transformMatrix     instance of SCameraImageMatrix to be modified.
     * @param sx    Scaling in X direction
     * @param sy    Scaling in Y direction
     */  
    public static void calculateAffineScale(SCameraImageMatrix transformMatrix, float sx, float sy) {
    	if (transformMatrix == null || transformMatrix.getWidth() == -1){
    		throw new IllegalArgumentException("Input matrix is null");    		
    	}
    	if (transformMatrix.getHeight()!=3 || transformMatrix.getWidth()!=3){
    		throw new IllegalArgumentException("Illegal dimension of transform matrix. must be 3*3.");
    	}    	
    	
    	float[] datas;
    	
		Matrix tempMat = new Matrix();
		datas = transformMatrix.getValues();
		tempMat.setValues(datas);
		// Scaling is about the origin, so a translation already present is scaled too. A
		// translation of 10 becomes 20 with sx=2.
		tempMat.postScale(sx, sy);
		tempMat.getValues(datas);
		
		transformMatrix.setValues(datas);
    }    

    /**
     * Calculate Affine skewing..<br>
     * This method calculate affine skewing.
     * @param transformMatrix     instance of SCameraImageMatrix to be modified.
     * @param kx    Horizontal skewing
     * @param ky    Vertical skewing
     */  
    public static void calculateAffineSkew(SCameraImageMatrix transformMatrix, float kx, float ky) {
    	if (transformMatrix == null || transformMatrix.getWidth() == -1){
    		throw new IllegalArgumentException("Input matrix is null");    		
    	}
    	if (transformMatrix.getHeight()!=3 || transformMatrix.getWidth()!=3){
    		throw new IllegalArgumentException("Illegal dimension of transform matrix. must be 3*3.");
    	}  

    	float[] datas;
    	
    	Matrix tempMat = new Matrix();
    	datas = transformMatrix.getValues();
    	tempMat.setValues(datas);
    	// Skew is about the origin: x' = x + kx*y and y' = ky*x + y.
    	tempMat.postSkew(kx, ky);
    	tempMat.getValues(datas);

    	transformMatrix.setValues(datas);
    	
    }  
   
    
    /**
     * Get default affine Matrix..<br>
     * This method creates affine SCameraImageMatrix.
     * @return an instance of SCameraImageMatrix
     */
    public static SCameraImageMatrix getDefaultAffineMatrix(){
    	// A new android Matrix is the identity, so the result holds 1,0,0, 0,1,0, 0,0,1. This is a
    	// neutral start for the calculateAffine* helpers.
    	Matrix tempMat = new Matrix();
    	float[] datas= new float[9];
    	tempMat.getValues(datas);
    	SCameraImageMatrix reMat = new SCameraImageMatrix(3, 3);
    	reMat.setValues(datas);
    	
    	return reMat;
    }
        

    /**
     * Converts Image format.<br>
     * This method converts the format of SCameraImage instance into given format.
     * It supports the formats accepted by {@link SCameraImage#isAvailableFormat(int)}.
     * @param inputImage   the instance of SCameraImage which is converted 
     * @param imageFormat   integer value of supported format 
     * @return SCameraImage of converted image format
     * @throws IllegalArgumentException if input value is invalid
     */
    public static SCameraImage convertImageFormat(SCameraImage inputImage, int imageFormat){
    	if (inputImage == null || inputImage.getWidth() == -1 ){
    		throw new IllegalArgumentException("Input data is null");
    	}
       
        // The target format is checked before any work, so an unsupported format throws even for a
        // released-looking pixel set.
        if(!SCameraImage.isAvailableFormat(imageFormat)) {
        	throw new IllegalArgumentException("Unsupported format");
        }
        // Even when no conversion is needed, a new SCameraImage object is returned, so the caller
        // always owns the result and must release it. The log line does not stop this.
        if(inputImage.getFormat() == imageFormat) {
        	SDKUtil.Log.e(TAG, "No need to convert.");
        	return new SCameraImage(inputImage.getWidth(), 
        			inputImage.getHeight(),
        			inputImage.getFormat(),
        			inputImage.getPixels());
        }

        return new SCameraImage(SCameraImageInterface
                    .nativeConvertImageFormat(inputImage.getImageAddr(), imageFormat));
    }
    
    
    /**
     * Equalizes Histogram.<br>
     * This method equalizes histogram of SCameraImage.
     * @param inputImage The input image.
     * @return SCameraImage of histogram equalized image.
     */    
    public static SCameraImage equalizeHistogram(SCameraImage inputImage){
    	if (inputImage == null || inputImage.getWidth() == -1 ){
    		throw new IllegalArgumentException("Input data is null");
    	}

    	SCameraImage RGBImage = inputImage;
    	// Same format-3 rule as the other filters; the temporary is released below by address
    	// comparison.
    	if (inputImage.getFormat() != 3){
    		RGBImage = SCameraImageCore.convertImageFormat(inputImage, 3);
    	}
		SCameraImage reImage = new SCameraImage(SCameraImageInterface.nativeEqualizeHistogram(RGBImage.getImageAddr()));
    	if (RGBImage.getImageAddr() != inputImage.getImageAddr() ){
    		RGBImage.release();
    	}
		
    	return reImage;
    }    
    
    
    /**
     * Enhances image contrast.<br>
     * This method enhances image's contrast.
     * @param inputImage   SCameraImage which is processed 
     * @param pivot   (0-255)Basic pixel level to be distinguished in bright, dark. 
     * @param strength   (0-1)Correction strength
     * @return SCameraImage of image whose contrast is enhanced.
     */ 
    public static SCameraImage enhanceContrast(SCameraImage inputImage, int pivot, float strength){
    	if (inputImage == null || inputImage.getWidth() == -1 ){
    		throw new IllegalArgumentException("Input data is null");
    	}
    	// Both bounds are inclusive: pivot 0 and 255 and strength 0.0 and 1.0 are accepted.
    	if (pivot<0|| pivot >255 || strength <0 || strength >1 ){
    		throw new IllegalArgumentException("Does not support parameter");    		
    	}

    	SCameraImage RGBImage = inputImage;
    	if (inputImage.getFormat() != 3){
    		RGBImage = SCameraImageCore.convertImageFormat(inputImage, 3);
    	}

        SCameraImage reImage = new SCameraImage(SCameraImageInterface.
        		nativeEnhanceContrast(RGBImage.getImageAddr(), pivot, strength));
    	if (RGBImage.getImageAddr() != inputImage.getImageAddr() ){
    		RGBImage.release();
    	}
        return reImage;
      		        
    } 

    
    /**
     * Sobel edge detection.<br>
     * This method conducts edge detection of SCameraImage with Sobel algorithm.
     * @param inputImage   the instance of SCameraImage which is processed 
     * @param thresh   (0-)Threshold for detection sensitivity.
     * @return SCameraImage of edge detected image
     */     
    public static SCameraImage processSobel(SCameraImage inputImage, int thresh){
    	if (inputImage == null || inputImage.getWidth() == -1 ){
    		throw new IllegalArgumentException("Input data is null");
    	}
    	// A threshold of 0 is accepted; no upper bound is checked here.
    	if (thresh < 0 ){
    		throw new IllegalArgumentException("Does not support threshold "+thresh);    		
    	}
 
    	SCameraImage RGBImage = inputImage;
    	if (inputImage.getFormat() != 3){
    		RGBImage = SCameraImageCore.convertImageFormat(inputImage, 3);
    	}

        SCameraImage reImage = new SCameraImage(SCameraImageInterface
        		.nativeProcessSobel(RGBImage.getImageAddr(), thresh));
    	if (RGBImage.getImageAddr() != inputImage.getImageAddr() ){
    		RGBImage.release();
    	}
        return reImage;
      		        
    }

    /**
     * Median filter denoising.<br>
     * This method levels noise in image with Median filter.
     * @param inputImage   the instance of SCameraImage which is processed 
     * @param mask   (1-)Same size as masking filter. 
     * @return SCameraImage of image whose noise is removed.
     */     
    public static SCameraImage processMedian(SCameraImage inputImage, int mask){
    	if (inputImage == null || inputImage.getWidth() == -1 ){
    		throw new IllegalArgumentException("Input data is null");
    	}
    	// The smallest accepted size is 1; even sizes are not rejected here.
    	if (mask<1  ){
    		throw new IllegalArgumentException("Does not support size"+mask);    		
    	}

    	SCameraImage RGBImage = inputImage;
    	if (inputImage.getFormat() != 3){
    		RGBImage = SCameraImageCore.convertImageFormat(inputImage, 3);
    	}

        SCameraImage reImage = new SCameraImage(SCameraImageInterface
        		.nativeProcessMedian(RGBImage.getImageAddr(), mask));
    	if (RGBImage.getImageAddr() != inputImage.getImageAddr() ){
    		RGBImage.release();
    	}
        return reImage;
      		        
    }    
        
   
}
