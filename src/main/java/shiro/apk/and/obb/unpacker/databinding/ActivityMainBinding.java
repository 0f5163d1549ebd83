/*
 * Holds typed references to the views of the activity_main layout so callers skip repeated id
 * lookups. Both inflate overloads inflate the layout and hand the root to bind, which resolves
 * each required child by id and builds the instance through the private constructor. Callers then
 * reach views through the public final fields and the root through getRoot. A missing child makes
 * bind throw, so a binding that is returned never holds a null field.
 */
package shiro.apk.and.obb.unpacker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import shiro.apk.and.obb.unpacker.R;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * The inflated layout root returned by getRoot; distinct from mainWindow, which is a child found
   * by id.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button FORpda;

  @NonNull
  public final Button SupportMe;

  @NonNull
  public final Button Telegram;

  @NonNull
  public final Button about;

  @NonNull
  public final ImageView exit;

  @NonNull
  public final TextView mainTextView;

  @NonNull
  public final RelativeLayout mainWindow;

  @NonNull
  public final ImageView music;

  @NonNull
  public final LinearLayout myAds;

  @NonNull
  public final TextView progress;

  @NonNull
  public final Button start;

  private ActivityMainBinding(@NonNull RelativeLayout rootView, @NonNull Button FORpda,
      @NonNull Button SupportMe, @NonNull Button Telegram, @NonNull Button about,
      @NonNull ImageView exit, @NonNull TextView mainTextView, @NonNull RelativeLayout mainWindow,
      @NonNull ImageView music, @NonNull LinearLayout myAds, @NonNull TextView progress,
      @NonNull Button start) {
    this.rootView = rootView;
    this.FORpda = FORpda;
    this.SupportMe = SupportMe;
    this.Telegram = Telegram;
    this.about = about;
    this.exit = exit;
    this.mainTextView = mainTextView;
    this.mainWindow = mainWindow;
    this.music = music;
    this.myAds = myAds;
    this.progress = progress;
    this.start = start;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and attachment is done by hand afterwards; when
    // attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before the lookup, so after a break id names the first missing view;
    // the lookup order decides which one is reported when several are absent.
    missingId: {
      id = R.id.FORpda;
      Button FORpda = ViewBindings.findChildViewById(rootView, id);
      if (FORpda == null) {
        break missingId;
      }

      id = R.id.SupportMe;
      Button SupportMe = ViewBindings.findChildViewById(rootView, id);
      if (SupportMe == null) {
        break missingId;
      }

      id = R.id.Telegram;
      Button Telegram = ViewBindings.findChildViewById(rootView, id);
      if (Telegram == null) {
        break missingId;
      }

      id = R.id.about;
      Button about = ViewBindings.findChildViewById(rootView, id);
      if (about == null) {
        break missingId;
      }

      id = R.id.exit;
      ImageView exit = ViewBindings.findChildViewById(rootView, id);
      if (exit == null) {
        break missingId;
      }

      id = R.id.mainTextView;
      TextView mainTextView = ViewBindings.findChildViewById(rootView, id);
      if (mainTextView == null) {
        break missingId;
      }

      id = R.id.mainWindow;
      RelativeLayout mainWindow = ViewBindings.findChildViewById(rootView, id);
      if (mainWindow == null) {
        break missingId;
      }

      id = R.id.music;
      ImageView music = ViewBindings.findChildViewById(rootView, id);
      if (music == null) {
        break missingId;
      }

      id = R.id.myAds;
      LinearLayout myAds = ViewBindings.findChildViewById(rootView, id);
      if (myAds == null) {
        break missingId;
      }

      id = R.id.progress;
      TextView progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.start;
      Button start = ViewBindings.findChildViewById(rootView, id);
      if (start == null) {
        break missingId;
      }

      // Only reached when all eleven lookups succeed; the root itself is cast, so a layout whose
      // root is another type fails here with ClassCastException.
      return new ActivityMainBinding((RelativeLayout) rootView, FORpda, SupportMe, Telegram, about,
          exit, mainTextView, mainWindow, music, myAds, progress, start);
    }
    // Reached only through a break; getResourceName turns the numeric id into its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
