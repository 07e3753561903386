/*
 * Stand-in for the app's native libffmpeg.so. com.elneren.demo.MixManager only
 * loads it (before libtranswav) and calls nothing in it, so it is intentionally empty.
 */
