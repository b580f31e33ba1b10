/*
 * Lazily created, process-wide holder of recording state flags, screen size, resolution choices,
 * floating-view references and a private bit set. Only getInstance is synchronized, so the fields
 * themselves are read and written without locking. canChangeSettings combines the recording,
 * paused and counting flags; other classes use it to decide whether settings may be edited.
 */
package us.drabevan.screen;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import us.drabevan.screen.utils.Resolution;

public class Singleton {
    /**
     * The instance keeps View and ImageView references in public fields, so a static reference
     * holds them for the life of the process.
     */
    @SuppressLint("StaticFieldLeak")
    private static Singleton INSTANCE = null;

    private boolean counting;
    private boolean recording;
    private boolean paused;
    public boolean videoRecordingEnabled = true;

    private boolean waitingScreenCaptureResult;
    /**
     * Read by the settings activity: while true, a cancel broadcast does not finish it.
     */
    private boolean busy = false;
    private boolean floatingInited = false;
    private boolean showPleaseWaitDialog = false;
    private Point realSize;
    private ArrayList<Resolution.ResolutionValues> resolutionValues;
    public int currentOrientation;
    public boolean floaterIsShowing;
    public ImageView mImageWatermark;
    public View mFloaterView;

    private int mPrivateFlags;
    private Singleton() {
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized Singleton getInstance() {
        if (INSTANCE==null) {
            INSTANCE = new Singleton();
        }
        return INSTANCE;
    }

    /**
     * Sets every bit of flag. With flags 0b0101, addFlag(0b0010) gives 0b0111; adding bits that
     * are already set changes nothing.
     */
    public void addFlag(int flag){
        if(!hasFlag(flag))
            mPrivateFlags |= flag;
    }

    /**
     * False while recording, paused or counting; true only when all three are off.
     */
    public boolean canChangeSettings(){
        return !isInRecordingState() && !isCounting();
    }

    public Point getRealSize(){
        return realSize;
    }

    public ArrayList<Resolution.ResolutionValues> getResolutionValues(){
        return resolutionValues;
    }

    /**
     * True only when every bit of flag is set: with 0b0101, hasFlag(0b0100) is true but
     * hasFlag(0b0110) is false. hasFlag(0) is always true.
     */
    public boolean hasFlag(int flag) {
        return (mPrivateFlags & flag) == flag;
    }

    public boolean isBusy(){
        return busy;
    }

    public boolean isCounting() {
        return counting;
    }

    public boolean isFloatingInited() {
        return floatingInited;
    }

    /**
     * A paused recording still counts as being in the recording state.
     */
    public boolean isInRecordingState(){
        return isRecording() || isPaused();
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isRecording(){
        return recording;
    }

    public boolean isShowPleaseWaitDialog() {
        return showPleaseWaitDialog;
    }

    public boolean isWaitingScreenCaptureResult(){
        return waitingScreenCaptureResult;
    }

    /**
     * Clears bits only when all of them are set. With 0b0101, removeFlag(0b0110) changes nothing
     * because hasFlag is false.
     */
    public void removeFlag(int flag){
        if(hasFlag(flag))
            mPrivateFlags &= ~flag;
    }

    public void setBusy(boolean busy){
        this.busy = busy;
    }

    public void setCounting(boolean counting) {
        this.counting = counting;
    }

    public void setFloatingButtonInited(boolean floatingInited) {
        this.floatingInited = floatingInited;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setRealSize(Point realSize) {
        this.realSize = realSize;
    }

    public void setRecording(boolean value){
        this.recording = value;
    }

    public void setResolutionValues(ArrayList<Resolution.ResolutionValues> resolutionValues){
        this.resolutionValues = resolutionValues;
    }

    public void setShowPleaseWaitDialog(boolean showPleaseWaitDialog) {
        this.showPleaseWaitDialog = showPleaseWaitDialog;
    }

    public void setWaitingScreenCaptureResult(boolean value){
        this.waitingScreenCaptureResult = value;
    }
}
