/*
 * Plain holder pairing a watermark file name with a nullable active flag.
 */
package us.drabevan.screen.watermark;

public class Watermark {
    public String fileName;
    public Boolean isActive;
}
