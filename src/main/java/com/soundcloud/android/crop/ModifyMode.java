package com.soundcloud.android.crop;

/**
 * What a touch on the crop frame is doing.
 */
enum ModifyMode {
	None, Move, Grow
}
