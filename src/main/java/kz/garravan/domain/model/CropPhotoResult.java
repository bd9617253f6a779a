/*
 * Holds one URL string, set directly or through the constructor.
 */
package kz.garravan.domain.model;

public class CropPhotoResult {
	public String url;
	public CropPhotoResult() {
		
	}	
	
	public CropPhotoResult(String url) {
		this.url = url;
	}
}
