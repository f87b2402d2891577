package com.belritra.recognition;

/**
 * What the recogniser needs to know of the frames it is given.
 */
public class RecognitionParams {
}
