/*
 * Connects MessageFragment's fields and click handlers to the views of its inflated layout, and
 * undoes that on unbind. The constructor looks up each view by id, casts it to the field's type
 * and stores it in the fragment; clickable views also get a listener that forwards to the handler
 * method and are kept in private fields. unbind nulls every fragment field, removes those
 * listeners and drops the target, so it can run only once.
 */
package com.quabetia.gboxtools.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gboxTools.config.R;
import com.quabetia.gboxtools.ui.ConsoleView;

public class MessageFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind; a second unbind sees this and throws.
   */
  private MessageFragment target;

  /**
   * The view fields keep the clickable views so unbind can remove their listeners after the
   * fragment's fields are already null.
   */
  private View viewBtnCmd;

  private View viewBtnClear;

  private View viewBtnPause;

  private View viewBtnHexadecimal;

  private View viewBtnUpdate;

  private View viewBtnSend1;

  private View viewBtnPickFile;

  private View viewCbCrlf;

  private View viewCbUpdate;

  public MessageFragment_ViewBinding(final MessageFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the quoted description if the layout lacks this id, so every id
    // looked up here must exist in the layout.
    view = Utils.findRequiredView(source, R.id.btnCmd, "field 'btnCmd' and method 'onViewClicked'");
    target.btnCmd = Utils.castView(view, R.id.btnCmd, "field 'btnCmd'", Button.class);
    viewBtnCmd = view;
    // The debouncing listener drops rapid repeat clicks and passes the view on, so onViewClicked
    // can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // btnPause, btnClear, btnHexadecimal and btn_pickFile share this same handler,
    // onViewClicked(View).
    view = Utils.findRequiredView(source, R.id.btnPause, "field 'btnPause' and method 'onViewClicked'");
    target.btnPause = Utils.castView(view, R.id.btnPause, "field 'btnPause'", Button.class);
    viewBtnPause = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnClear, "field 'btnClear' and method 'onViewClicked'");
    target.btnClear = Utils.castView(view, R.id.btnClear, "field 'btnClear'", Button.class);
    viewBtnClear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnHexadecimal, "field 'btnHexadecimal' and method 'onViewClicked'");
    target.btnHexadecimal = Utils.castView(view, R.id.btnHexadecimal, "field 'btnHexadecimal'", Button.class);
    viewBtnHexadecimal = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // btn_update calls the no-argument onViewClicked_update, so the view is not passed.
    view = Utils.findRequiredView(source, R.id.btn_update, "field 'btn_update' and method 'onViewClicked_update'");
    target.btn_update = Utils.castView(view, R.id.btn_update, "field 'btn_update'", Button.class);
    viewBtnUpdate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked_update();
      }
    });
    // etMultDebug, llUpdate, etMessage and llNoSend take no clicks, so they are only found and
    // cast.
    target.etMultDebug = Utils.findRequiredViewAsType(source, R.id.etMultDebug, "field 'etMultDebug'", ConsoleView.class);
    // cb_update goes to onViewClicked() with no argument, a different overload from the button
    // handler.
    view = Utils.findRequiredView(source, R.id.cb_update, "field 'cb_update' and method 'onViewClicked'");
    target.cb_update = Utils.castView(view, R.id.cb_update, "field 'cb_update'", CheckBox.class);
    viewCbUpdate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
    // cb_crlf goes to onViewClicked2, which saves its checked state.
    view = Utils.findRequiredView(source, R.id.cb_crlf, "field 'cb_crlf' and method 'onViewClicked2'");
    target.cb_crlf = Utils.castView(view, R.id.cb_crlf, "field 'cb_crlf'", CheckBox.class);
    viewCbCrlf = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked2();
      }
    });
    target.llUpdate = Utils.findRequiredViewAsType(source, R.id.llUpdate, "field 'llUpdate'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btnSend1, "field 'btnSend1' and method 'onViewbtnSend1Clicked'");
    target.btnSend1 = Utils.castView(view, R.id.btnSend1, "field 'btnSend1'", Button.class);
    viewBtnSend1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewbtnSend1Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_pickFile, "field 'btn_pickFile' and method 'onViewClicked'");
    target.btn_pickFile = Utils.castView(view, R.id.btn_pickFile, "field 'btn_pickFile'", Button.class);
    viewBtnPickFile = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.etMessage = Utils.findRequiredViewAsType(source, R.id.etMessage, "field 'etMessage'", EditText.class);
    target.llNoSend = Utils.findRequiredViewAsType(source, R.id.llNoSend, "field 'llNoSend'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MessageFragment target = this.target;
    // Bindings can be cleared only once; after the first call target is null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields lets go of the views once the fragment's view is destroyed.
    target.btnCmd = null;
    target.btnPause = null;
    target.btnClear = null;
    target.btnHexadecimal = null;
    target.btn_update = null;
    target.etMultDebug = null;
    target.cb_update = null;
    target.cb_crlf = null;
    target.llUpdate = null;
    target.btnSend1 = null;
    target.btn_pickFile = null;
    target.etMessage = null;
    target.llNoSend = null;

    // Each listener is removed before its reference is dropped, so these views no longer call into
    // the fragment.
    viewBtnCmd.setOnClickListener(null);
    viewBtnCmd = null;
    viewBtnPause.setOnClickListener(null);
    viewBtnPause = null;
    viewBtnClear.setOnClickListener(null);
    viewBtnClear = null;
    viewBtnHexadecimal.setOnClickListener(null);
    viewBtnHexadecimal = null;
    viewBtnUpdate.setOnClickListener(null);
    viewBtnUpdate = null;
    viewCbUpdate.setOnClickListener(null);
    viewCbUpdate = null;
    viewCbCrlf.setOnClickListener(null);
    viewCbCrlf = null;
    viewBtnSend1.setOnClickListener(null);
    viewBtnSend1 = null;
    viewBtnPickFile.setOnClickListener(null);
    viewBtnPickFile = null;
  }
}
