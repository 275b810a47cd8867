/*
 * Bundles static helpers that, apart from the empty ones, pass their arguments unchanged to one
 * constructor or method of a platform or library type and return its result when there is one.
 * Four methods have empty bodies and do nothing. The class keeps no state, so calls need no
 * particular order.
 */
package androidx.tracing;

import android.app.job.JobInfo;
import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.WindowInsets;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.stripe.android.view.CardNumberEditText;
import com.stripe.android.view.ExpiryDateEditText;
import com.stripe.android.view.StripeEditText;

import dalvik.system.DelegateLastClassLoader;

import java.nio.file.FileSystemException;
import java.util.Comparator;
import java.util.PriorityQueue;

/**
 * Final and holding only static methods, so it is used without creating instances.
 */
public final class ApiModelHelpers {
   public static JobInfo.TriggerContentUri createTriggerContentUri(Uri uri, int flags) {
      return new JobInfo.TriggerContentUri(uri, flags);
   }

   public static WindowInsets getRootWindowInsets(Snackbar.SnackbarLayout layout) {
      return layout.getRootWindowInsets();
   }

   /**
    * The returned loader searches its own dex path before asking parent, reversing the usual
    * parent-first lookup.
    */
   public static DelegateLastClassLoader createDelegateLastClassLoader(String dexPath, ClassLoader parent) {
      return new DelegateLastClassLoader(dexPath, parent);
   }

   /**
    * The string becomes the exception's file name; the other-file and reason values stay null.
    */
   public static FileSystemException createFileSystemException(String file) {
      return new FileSystemException(file);
   }

   /**
    * The queue is a raw type, so element types go unchecked at compile time; a null comparator
    * makes it fall back to natural ordering.
    */
   public static PriorityQueue createPriorityQueue(Comparator comparator) {
      return new PriorityQueue(comparator);
   }

   /**
    * Empty body: calling it changes nothing.
    */
   public static void noOp() {
   }

   public static void saveAttributeDataForStyleable(ViewPager2 pager, Context context, int[] styleable, AttributeSet attrs, TypedArray typedArray, int defStyleAttr, int defStyleRes) {
      pager.saveAttributeDataForStyleable(context, styleable, attrs, typedArray, defStyleAttr, defStyleRes);
   }

   public static void setKeyboardNavigationCluster(AppBarLayout layout, boolean isCluster) {
      layout.setKeyboardNavigationCluster(isCluster);
   }

   /**
    * These four overloads are picked at compile time by the argument's declared type.
    */
   public static void setAutofillHints(TextInputLayout layout, String[] hints) {
      layout.setAutofillHints(hints);
   }

   public static void setAutofillHints(CardNumberEditText editText, String[] hints) {
      editText.setAutofillHints(hints);
   }

   public static void setAutofillHints(ExpiryDateEditText editText, String[] hints) {
      editText.setAutofillHints(hints);
   }

   public static void setAutofillHints(StripeEditText editText, String[] hints) {
      editText.setAutofillHints(hints);
   }

   public static void doNothing() {
   }

   public static void emptyCall() {
   }

   public static void emptyOutline() {
   }
}
