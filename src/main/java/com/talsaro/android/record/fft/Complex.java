/*
 * Each operation returns a new Complex and leaves both operands unchanged, so values can be shared
 * freely.
 */
package com.talsaro.android.record.fft;

/**
 * Immutable complex number.
 */
public class Complex {

    private final double re;
    private final double im;

    public Complex(double re, double im) {
        this.re = re;
        this.im = im;
    }

    public double re() {
        return re;
    }

    public double im() {
        return im;
    }

    public Complex plus(Complex b) {
        return new Complex(re + b.re, im + b.im);
    }

    public Complex minus(Complex b) {
        return new Complex(re - b.re, im - b.im);
    }

    public Complex times(Complex b) {
        // For example, (1 + 2i) times (3 + 4i) gives re 1*3 - 2*4 = -5 and im 1*4 + 2*3 = 10.
        return new Complex(re * b.re - im * b.im, re * b.im + im * b.re);
    }
}
