/*
 * Static helpers that each perform one platform action: building a framework object, writing an
 * EditorInfo field, or forwarding one call to a drawer, pager or app bar. No state is kept between
 * calls and no method calls another, so they may be used in any order. Each returns the platform's
 * result unchanged.
 */
package androidx.tracing;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.loader.ResourcesLoader;
import android.media.session.MediaSessionManager;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;

import dalvik.system.DelegateLastClassLoader;

import java.util.Map;

public final class Trace$$ExternalSyntheticApiModelOutline0 {
    public static Notification.DecoratedMediaCustomViewStyle createDecoratedMediaCustomViewStyle() {
        return new Notification.DecoratedMediaCustomViewStyle();
    }

    /**
     * Arguments go to the channel's id, user-visible name and importance, in that order.
     */
    public static NotificationChannel createNotificationChannel(String str, CharSequence charSequence, int i) {
        return new android.app.NotificationChannel(str, charSequence, i);
    }

    public static ResourcesLoader createResourcesLoader() {
        return new android.content.res.loader.ResourcesLoader();
    }

    /**
     * Stores the array reference itself, so later edits to strArr show through editorInfo.
     */
    public static void setContentMimeTypes(EditorInfo editorInfo, String[] strArr) {
        editorInfo.contentMimeTypes = strArr;
    }

    public static MediaSessionManager.RemoteUserInfo createRemoteUserInfo(String str, int i, int i2) {
        return new android.media.session.MediaSessionManager.RemoteUserInfo(str, i, i2);
    }

    /**
     * All six arguments pass straight through in the same order to the pager's own method.
     */
    public static void saveAttributeDataForStyleable(ViewPager2 viewPager2, Context context, int[] iArr, AttributeSet attributeSet, TypedArray typedArray, int i, int i2) {
        viewPager2.saveAttributeDataForStyleable(context, iArr, attributeSet, typedArray, i, i2);
    }

    public static WindowInsets getRootWindowInsets(DrawerLayout drawerLayout) {
        return drawerLayout.getRootWindowInsets();
    }

    /**
     * Passing true marks the app bar as a keyboard navigation cluster, and false clears that mark.
     */
    public static void setKeyboardNavigationCluster(AppBarLayout appBarLayout, boolean z) {
        appBarLayout.setKeyboardNavigationCluster(z);
    }

    /**
     * The map goes to the platform constructor as given and is not checked here.
     */
    public static AccessibilityNodeInfo.TouchDelegateInfo createTouchDelegateInfo(Map map) {
        return new android.view.accessibility.AccessibilityNodeInfo.TouchDelegateInfo(map);
    }

    /**
     * str is the class path and classLoader the parent loader.
     */
    public static DelegateLastClassLoader createDelegateLastClassLoader(String str, ClassLoader classLoader) {
        return new dalvik.system.DelegateLastClassLoader(str, classLoader);
    }

    /**
     * Both this method and doNothing have empty bodies, so calling either has no effect.
     */
    public static void noOp() {
    }

    public static void doNothing() {
    }
}
