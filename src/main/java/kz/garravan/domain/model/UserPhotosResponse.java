/*
 * Holds two lists, photos and sections, that Gson maps by their field names because neither has an
 * annotation. The lists are raw, with no declared element type, so callers must cast each element
 * they read.
 */
package kz.garravan.domain.model;

import java.util.ArrayList;

public class UserPhotosResponse {

	private ArrayList photos;
	private ArrayList sections;
	
	public UserPhotosResponse() {
		super();
	}
	
	public UserPhotosResponse(ArrayList photos, ArrayList sections) {
		super();
		this.photos = photos;
		this.sections = sections;
	}

	public ArrayList getPhotos() {
		return photos;
	}

	public ArrayList getSections() {
		return sections;
	}

	public void setPhotos(ArrayList photos) {
		this.photos = photos;
	}

	public void setSections(ArrayList sections) {
		this.sections = sections;
	}
}
