/*
 * Static helpers, each of which performs exactly one Android framework call on the object passed
 * in, with overloads of the single name m told apart only by their parameter types.
 */
package androidx.tracing;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomappbar.BottomAppBar;

import java.util.Map;

public final /* synthetic */ class Trace$$ExternalSyntheticApiModelOutline0 {
    /**
     * The map goes straight to the framework constructor, and the new TouchDelegateInfo is
     * returned to the caller.
     */
    public static /* synthetic */ AccessibilityNodeInfo.TouchDelegateInfo m(Map map) {
        return new AccessibilityNodeInfo.TouchDelegateInfo(map);
    }

    public static /* synthetic */ WindowInsets m(DrawerLayout drawerLayout) {
        return drawerLayout.getRootWindowInsets();
    }

    /**
     * This is a plain field assignment, so it replaces any earlier array, and passing null leaves
     * the field null.
     */
    public static /* synthetic */ void m(EditorInfo editorInfo, String[] strArr) {
        editorInfo.contentMimeTypes = strArr;
    }

    /**
     * All six arguments pass through unchanged and in the same order, so the caller must supply
     * the styleable array matching the typed array.
     */
    public static /* synthetic */ void m(RecyclerView recyclerView, Context context, int[] iArr, AttributeSet attributeSet, TypedArray typedArray, int i, int i2) {
        recyclerView.saveAttributeDataForStyleable(context, iArr, attributeSet, typedArray, i, i2);
    }

    /**
     * This mirrors the RecyclerView overload above, but for a ViewPager2.
     */
    public static /* synthetic */ void m(ViewPager2 viewPager2, Context context, int[] iArr, AttributeSet attributeSet, TypedArray typedArray, int i, int i2) {
        viewPager2.saveAttributeDataForStyleable(context, iArr, attributeSet, typedArray, i, i2);
    }

    public static /* synthetic */ void m(AppBarLayout appBarLayout, boolean z) {
        // True marks the app bar as a keyboard navigation cluster, and false clears that mark.
        appBarLayout.setKeyboardNavigationCluster(z);
    }

    public static /* synthetic */ void m(BottomAppBar bottomAppBar, int i) {
        // The value i is a packed color int for the ambient shadow.
        bottomAppBar.setOutlineAmbientShadowColor(i);
    }
}
