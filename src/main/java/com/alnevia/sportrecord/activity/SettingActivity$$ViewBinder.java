/*
 * Wires the three buttons of SettingActivity's layout to its methods. Each view is looked up by id
 * as required and given a debouncing click listener that calls password, selfinfo_btn_update or
 * selfinfo_btn_exit on the target.
 */
package com.alnevia.sportrecord.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.alnevia.sportrecord.R;

public class SettingActivity$$ViewBinder<T extends SettingActivity> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// The quoted text names the bound method for the error ButterKnife raises when the id is
		// missing.
		view = finder.findRequiredView(source, R.id.selfinfo_btn_motify_password, "method 'password'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.password();
			}
		});
		view = finder.findRequiredView(source, R.id.selfinfo_btn_update, "method 'selfinfo_btn_update'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.selfinfo_btn_update();
			}
		});
		view = finder.findRequiredView(source, R.id.selfinfo_btn_exit, "method 'selfinfo_btn_exit'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.selfinfo_btn_exit();
			}
		});
	}

	/**
	 * Empty because bind assigns no fields of the target, only listeners.
	 */
	@Override
	public void unbind(T target) {
	}
}
