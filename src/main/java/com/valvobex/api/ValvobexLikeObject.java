/*
 * How many likes the object with objectId has, from getLikes.
 */
package com.valvobex.api;

public class ValvobexLikeObject {
	public String objectId;
	public int numLikes;
}
