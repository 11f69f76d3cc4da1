package com.ixrorex.shouxiner.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A contact (group member). */
public class ContactUser extends User {

	/** The users picked in a contact list, handed between screens. */
	public static class SelectListUser implements Serializable {
		public List<ContactUser> users = new ArrayList<ContactUser>();
	}
}
