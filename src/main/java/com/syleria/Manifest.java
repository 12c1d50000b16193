package com.syleria;

/** Application manifest constants.
 * 
 */
public final class Manifest {

	/** Permission declarations.
	 * 
	 */
	public static final class permission {
		/**
		 * Full permission name, built with the app's package as prefix.
		 */
		public static final String C2D_MESSAGE = "com.syleria.permission.C2D_MESSAGE";
	}

}
