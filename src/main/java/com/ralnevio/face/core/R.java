package com.ralnevio.face.core;

public final class R {
	private R() {}
}
