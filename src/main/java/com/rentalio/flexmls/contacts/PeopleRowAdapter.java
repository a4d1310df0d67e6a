package com.rentalio.flexmls.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.rentalio.flexmls.R;

/**
 * Base row adapter. Subclasses fill a row in render; inflation and view reuse are decided here.
 */
public abstract class PeopleRowAdapter<T> extends ArrayAdapter<T> {
  private Context context;
  protected final int resource;

  public PeopleRowAdapter(Context context, int resource) {
    super(context, resource);
    this.context = context;
    this.resource = resource;
  }

  abstract protected void render(int position, View v, ViewGroup parent);

  @Override
  public final View getView(final int position, View v, final ViewGroup parent) {
    LayoutInflater vi = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Checkable rows are never reused, so render always gets a newly inflated checkable layout.
    // Plain rows reuse the recycled view.
    if (v == null || this.resource == R.layout.people_list_row_checkable) {
      v = vi.inflate(this.resource, parent, false);
    }
    render(position, v, parent);

    return v;
  }

  /**
   * Create a String with the first letter of the given string, or an empty string if the given string is empty or null.
   *
   * @param str a String to find the initial letter for
   * @return the first letter uppercase, or an empty string if the given string is empty or null.
   */
  protected static String getInitial(String str) {
    if (str != null) {
      // The input is trimmed first, so "  bob" gives "B", and a string of only spaces gives "".
      str = str.trim();
      if (!str.isEmpty()) {
        String initial = str.substring(0, 1);
        return initial.toUpperCase();
      }
    }
    return "";
  }
}
