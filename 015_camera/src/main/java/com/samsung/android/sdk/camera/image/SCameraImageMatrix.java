package com.samsung.android.sdk.camera.image;

/**
 * <p>
 * The class represents 2-Dimensional float Image
  */
public class SCameraImageMatrix {

	/**
	 * A value of -1 marks a matrix without usable native storage. This is the state after
	 * release(), and width and height also stay -1 after the address-only constructor.
	 */
	private int 	mWidth  					= -1;
	private int 	mHeight  					= -1;
	private long	mMatrixAddr 				= -1;


	/**
	 * A contructor with size of matrix.
	 * @param width   the width of 2-Dimensional float Image  
	 * @param height   the height of 2-Dimensional float Image 
	 */
	public SCameraImageMatrix(int width, int height){
		if( width <= 0 || height <= 0) {
			throw new IllegalArgumentException("Too small size. width : " + width + ", height : " + height);
		}
		// Sizes are validated first, so rejected sizes never allocate native storage.
		mMatrixAddr	= SCameraImageInterface.nativeCreateSMMarixf(width, height);
		mWidth	= width;
		mHeight	= height;    	
    }	

	/**
	 * A contructor with addr of matrix.
	 * @param matAddr   the address of matrix  
	 */
    SCameraImageMatrix(long matAddr) {
		// Width and height stay -1, so the value accessors throw and SCameraImageCore rejects this
		// matrix. getAddress() still returns the handle.
		mMatrixAddr	= matAddr;
    }

	/**
	 * Method to release the matrix memory.
	 */    
    public void release(){
    	// The guard means a second release() call does not delete the native matrix again.
    	if (mMatrixAddr != -1) {
    		SCameraImageInterface.nativeDeleteSMMatrixf(mMatrixAddr);
    		mMatrixAddr = -1;
    		}
    		mWidth			= -1;
    		mHeight			= -1;
    		mMatrixAddr		= -1;
    }
    
	/**
	 * Method to overwrite of values with a float array of width * height values.
	 * @param data   float array of width * height values
	 */     
    public void setValues(float[] data){
    	if (mWidth == -1 ){
    		throw new IllegalArgumentException("Matrix does not intialized.");    		
    	}
        if (data == null) {
            throw new IllegalArgumentException("data is null");
        }
        // data size check
        if ( data.length != (mWidth * mHeight ) ) {
            throw new IllegalArgumentException("wrong buffer size");
        }
    	// A 3x3 matrix needs exactly 9 values; 8 or 10 are rejected above.
    	SCameraImageInterface.nativeSetSMMatrixf(mMatrixAddr, data);
    }          

	/**
	 * Method to get the float values of the matrix.
	 * @return float values of the matrix
	 */  
    public float[] getValues(){
    	if (mWidth == -1 ){
    		throw new IllegalArgumentException("Matrix does not intialized.");    		
    	}
    	
        return SCameraImageInterface.nativeGetSMMatrixf(mMatrixAddr);
    }   
    
	/**
	 * Method to get width of matrix.
	 * @return the width of matrix
	 */      
    public int getWidth(){
		return mWidth;
    	
    }
    
	/**
	 * Method to get height of matrix.
	 * @return the height of matrix
	 */      
    public int getHeight(){
    	return mHeight;
    	
    }    
    
	/**
	 * Method to set a value at (x,y) of matrix.
	 * @param x   x coordinate    
	 * @param y   y coordinate   
	 * @param value   set value    
	 */       
    public void setAt(int x, int y, float value){  	
    	if (mWidth == -1 ){
    		throw new IllegalArgumentException("Matrix does not intialized.");    		
    	}
        // check point
        if (x < 0 || x >= mWidth || y < 0 || y >= mHeight ) {
            throw new IllegalArgumentException("wrong point");
        }
        
    	// Valid points are x in 0..width-1 and y in 0..height-1. For 3x3, (2,2) is accepted and
    	// (3,0) is rejected.
    	SCameraImageInterface.nativeSetSMMatrixfAt(mMatrixAddr, x, y, value);
    }        

	/**
	 * Method to get a value at (x,y) of matrix.
	 * @param x   x coordinate    
	 * @param y   y coordinate    
	 * @return value 	
	 */     
    public float getAt(int x, int y){ 
    	if (mWidth == -1 ){
    		throw new IllegalArgumentException("Matrix does not intialized.");    		
    	}
    	 // check point
        if (x < 0 || x >= mWidth || y < 0 || y >= mHeight ) {
            throw new IllegalArgumentException("wrong point");
        }    	
    	
    	return SCameraImageInterface.nativeGetSMMatrixfAt(mMatrixAddr, x, y);
    }      
       
    /**
     * Package-private handle for native calls; -1 after release().
     */
    long getAddress(){
    	return mMatrixAddr;
    }
   


}
