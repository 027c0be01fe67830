/*
 * Smooths one angle stream by moving ALPHA of the way toward each input; a jump over 170°, such as
 * 359° to 1°, is taken directly.
 */
package com.privovik.dishaligner;

public class LowPassFilter {
    float ALPHA = 0;
    float lastOutput = 0;

    public LowPassFilter(float alpha){
        this.ALPHA = alpha;
    }

    public float lowPass(float input){
        if(Math.abs(input-lastOutput) > 170){
            lastOutput = input;
        }else{
            lastOutput = lastOutput + ALPHA * (input-lastOutput);
        }
        return lastOutput;
    }
}
