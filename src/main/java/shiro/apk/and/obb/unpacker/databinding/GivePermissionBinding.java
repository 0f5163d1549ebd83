/*
 * Gives typed access to the four required child views of the give_permission layout. Both inflate
 * overloads inflate the layout and pass the root to bind, which looks up each child by id and
 * builds the instance, throwing if any is absent.
 */
package shiro.apk.and.obb.unpacker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import shiro.apk.and.obb.unpacker.R;

public final class GivePermissionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout downLayout;

  @NonNull
  public final ImageView oneCheck;

  @NonNull
  public final ImageView twoCheck;

  @NonNull
  public final RelativeLayout upLayout;

  private GivePermissionBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout downLayout, @NonNull ImageView oneCheck, @NonNull ImageView twoCheck,
      @NonNull RelativeLayout upLayout) {
    this.rootView = rootView;
    this.downLayout = downLayout;
    this.oneCheck = oneCheck;
    this.twoCheck = twoCheck;
    this.upLayout = upLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GivePermissionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GivePermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment happens manually after inflating because the inflater is told not to attach;
    // parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.give_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GivePermissionBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup so that, after a break, it holds the id of the first view not
    // found.
    missingId: {
      id = R.id.downLayout;
      RelativeLayout downLayout = ViewBindings.findChildViewById(rootView, id);
      if (downLayout == null) {
        break missingId;
      }

      id = R.id.oneCheck;
      ImageView oneCheck = ViewBindings.findChildViewById(rootView, id);
      if (oneCheck == null) {
        break missingId;
      }

      id = R.id.twoCheck;
      ImageView twoCheck = ViewBindings.findChildViewById(rootView, id);
      if (twoCheck == null) {
        break missingId;
      }

      id = R.id.upLayout;
      RelativeLayout upLayout = ViewBindings.findChildViewById(rootView, id);
      if (upLayout == null) {
        break missingId;
      }

      // Casts the root, so the layout root must be a RelativeLayout.
      return new GivePermissionBinding((RelativeLayout) rootView, downLayout, oneCheck, twoCheck,
          upLayout);
    }
    // Only reachable through a break; converts the failing id into its resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
