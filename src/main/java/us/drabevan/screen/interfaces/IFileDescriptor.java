/*
 * Hands out a ParcelFileDescriptor for the Context it is given.
 */
package us.drabevan.screen.interfaces;

import android.content.Context;
import android.os.ParcelFileDescriptor;

public interface IFileDescriptor {
    ParcelFileDescriptor getFD(Context context);
}
