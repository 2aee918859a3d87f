package com.ixlafen.android.dealchaat.models;

/**
 * The like and dislike counts of a deal after a vote, and the user's own vote (-1 = none).
 */
public class LikeDislike {
	private int likes;
	private int dislikes;
	private int likeState;

	public LikeDislike() {
		likes = -1;
		dislikes = -1;
		likeState = -1;
	}

	public int getLikes() {
		return likes;
	}

	public void setLikes(int likes) {
		this.likes = likes;
	}

	public int getDislikes() {
		return dislikes;
	}

	public void setDislikes(int dislikes) {
		this.dislikes = dislikes;
	}

	public int getLikeState() {
		return likeState;
	}

	public void setLikeState(int likeState) {
		this.likeState = likeState;
	}
}
