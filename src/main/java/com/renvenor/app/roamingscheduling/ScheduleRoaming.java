/*
 * A fragment for picking a date and time for a roaming schedule, either new or editing one whose
 * row id arrives as the "_id" argument. Picks are kept in mYear through mMinute and in two display
 * strings. Submit validates them, builds a ScheduleModel and posts it to the server. On success
 * the callback stores the schedule through SchedulingUtils, arms an alarm keyed by the row id, and
 * shows a dialog that navigates onward. editScheduledTask writes to views, so it needs
 * onCreateView to have bound them first.
 */
package com.renvenor.app.roamingscheduling;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.DialogOk;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.analyticsevents.AnalyticsEvent;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPPostTask;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleRoaming extends Fragment implements View.OnClickListener {
	public static String FRAGMENT_TAG = "ScheduleRoaming";
	private String TAG = this.getClass().getName();

	private Button submit, reset;
	private LinearLayout dateLayout, timeLayout;
	private ImageView datePicker, timePicker;

	private Context mContext;
	/**
	 * Zero doubles as "not picked yet": the picker dialogs replace all-zero values with the
	 * current date or time.
	 */
	private int mYear = 0, mMonth = 0, mDay = 0, mHour = 0, mMinute = 0;
	/**
	 * Null means the date or time has not been chosen; submit requires both to be set.
	 */
	private String valueSchedulingDate = null, valueSchedulingTime = null;

	private TextView schedulingTitle, scheduledDate, scheduledHour,scheduledMinute;

	/**
	 * Row id of the schedule being edited, or null when creating a new one.
	 */
	private String columnID = null;

	private boolean isEdit = false;

	/**
	 * newSchedule is built at submit and read later by the callback; oldSchedule is loaded only in
	 * edit mode.
	 */
	ScheduleModel newSchedule = null, oldSchedule = null;

	private void sendToServer() {
		newSchedule = new ScheduleModel(mYear, mMonth, mDay, mHour, mMinute);
		long timeInMilliSecond = newSchedule.getInMilliSecond();
		Logger.logDebug(5, TAG, "timeInMilliSecond:" + timeInMilliSecond);

		// A time at or before now gets the same alert as missing input.
		if (System.currentTimeMillis() >= timeInMilliSecond) {
			SchedulingUtils.schedulingDetailsValidationAlert(getActivity());
		} else {
			try {
				JSONObject params = new JSONObject();
				params.put("tnumber", AppSharedPreferences.getUserId(getActivity()));
				params.put("deleteSchedule", "0");
				params.put("scheduleTime", newSchedule.getInMilliSecond());

				if (isEdit) {
					// oldSchedule is set in editScheduledTask, which runs exactly when isEdit
					// becomes true, so it is non-null here.
					long oldTimeInMilliSecond = oldSchedule.getInMilliSecond();
					Logger.logDebug(5, TAG, "oldTimeInMilliSecond:" + oldTimeInMilliSecond);
					params.put("oldTime", oldTimeInMilliSecond);
				}

				ProgressDialog mProgressDialog = HTTPPostTask.createProgressBarDefault(getActivity());
				HTTPPostTask.executeTask(getActivity(), new scheduleCallBack(), mProgressDialog, params,
						APIConstants.API_SCHEDULE_ROAMING);
			} catch (JSONException e) {
				Logger.logStackTrace(5, TAG, e);
			}
		}
	}

	/**
	 * Outcomes: a transport error shows a connectivity dialog; "success" stores the schedule, arms
	 * its alarm and shows a confirmation; "fail" while editing removes the local row and its
	 * alarm; anything else shows a server error.
	 */
	class scheduleCallBack implements HTTPPostTask.HttpPostCallback {
		@Override
		public void onPostExecute(boolean error, String result) {
			Logger.logDebug(5, TAG, "result:" + result);

			if (error) {
				AppUtils.myDialog(getActivity(), getString(R.string.title_connectivity_issue), getString(R.string.connection_error_message));
			} else if (result != null && result.equalsIgnoreCase("success")) {
				// The row id doubles as the alarm request code: the value returned by
				// insertSchedule for a new entry, or columnID when editing. The int cast truncates
				// ids beyond the int range.
				long noOfRows = -1;
				if (!isEdit) {
					noOfRows = SchedulingUtils.insertSchedule(getActivity(), newSchedule.getInMilliSecond());
				} else {
					SchedulingUtils.updateSchedule(getActivity(), newSchedule.getInMilliSecond(), columnID);
					// columnID must be numeric, otherwise parseLong throws NumberFormatException.
					noOfRows = Long.parseLong(columnID);

					// The alarm for the old time is cancelled under the same id before being
					// re-armed below for the new time.
					SchedulingUtils.unsetRoamingSchedulingAlarm(mContext, (int) noOfRows);
				}
				
				Logger.logDebug(5, TAG, "month : "+newSchedule.getMonth());
				
				SchedulingUtils.setRoamingSchedulingAlarm(mContext, newSchedule.getInMilliSecond(), (int) noOfRows);

				if (!isEdit) {
					scheduleActivationDialog(mContext, getString(R.string.title_roaming_schedule), getString(R.string.msg_roaming_activation_reminder));
				} else {
					scheduleActivationDialog(mContext, getString(R.string.title_roaming_schedule), getString(R.string.msg_roaming_edit_reminder));
				}

				Map<String, String> attributes = new HashMap<String, String>();
				attributes.put("Action", "Submit");
				AnalyticsEvent.addEvent("Schedule Roaming", attributes);
			} else if (isEdit && result != null && result.equalsIgnoreCase("fail")) {
				SchedulingUtils.deleteSchedule(getActivity(), "" + columnID);
				SchedulingUtils.unsetRoamingSchedulingAlarm(mContext, Integer.parseInt(columnID));
				scheduleActivationDialog(mContext, getString(R.string.title_roaming_schedule), getString(R.string.msg_roaming_schedule_expired));
			} else {
				AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), getString(R.string.server_error));
			}
		}
	}

	/**
	 * Loads the stored schedule into the picker state and the views. Month is shown plus one
	 * because it is zero-based, so mMonth 0 becomes "-1-".
	 */
	public void editScheduledTask(String columnId) {
		schedulingTitle.setText(getString(R.string.title_edit_schedule_roaming));
		oldSchedule = SchedulingUtils.getSchedule(getActivity(), columnId);
		mYear = oldSchedule.getYear();
		mMonth = oldSchedule.getMonth();
		mDay = oldSchedule.getDay();
		mHour = oldSchedule.getHour();
		mMinute = oldSchedule.getMinute();

		valueSchedulingDate = AppUtils.dateConvert(mYear + "-" + (mMonth + 1) + "-" + mDay);
		// Unpadded, so 9:05 is stored as "9:5" and midnight as "0:0", which submit rejects.
		valueSchedulingTime = (mHour) + ":" + mMinute;
		scheduledDate.setText(valueSchedulingDate);

		// Pads to two digits: 7 becomes "07", 0 becomes "00" and 15 stays "15".
		if (mHour == 0) {
			scheduledHour.setText("00");
		} else if (mHour > 0 && mHour < 10) {
			scheduledHour.setText("0" + mHour);
		} else {
			scheduledHour.setText("" + mHour);
		}

		if (mMinute == 0) {
			scheduledMinute.setText("00");
		} else if (mMinute > 0 && mMinute < 10) {
			scheduledMinute.setText("0" + mMinute);
		} else {
			scheduledMinute.setText("" + mMinute);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.dateLayout:
				showDatePickerDialog();
				break;
			case R.id.datePicker:
				showDatePickerDialog();
				break;
			case R.id.timeLayout:
				showTimePickerDialog();
				break;
			case R.id.timePicker:
				showTimePickerDialog();
				break;
			case R.id.buttonReset:
				resetAllValues();
				break;
			case R.id.buttonSubmit:
				// "0:0" is rejected because an all-zero time is indistinguishable from the unset
				// state, so 00:00 cannot be scheduled.
				if (valueSchedulingDate != null && valueSchedulingTime != null && !valueSchedulingTime.equalsIgnoreCase("0:0")) {
					sendToServer();
				} else {
					SchedulingUtils.schedulingDetailsValidationAlert(getActivity());
				}
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// The cast fails if the host is not a MainActivity; that exception is caught and logged.
		try {
			((MainActivity) mContext).setDrawerIndicatorEnabled(false);
		} catch (Exception e) {
			Logger.logStackTrace(5, TAG, e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_schedule_roaming, container, false);

		dateLayout = (LinearLayout) view.findViewById(R.id.dateLayout);
		timeLayout = (LinearLayout) view.findViewById(R.id.timeLayout);
		submit = (Button) view.findViewById(R.id.buttonSubmit);
		reset = (Button) view.findViewById(R.id.buttonReset);

		schedulingTitle = (TextView) view.findViewById(R.id.roaming_scheduling_title);
		scheduledDate = (TextView) view.findViewById(R.id.scheduledDate);
		scheduledHour = (TextView) view.findViewById(R.id.scheduledHour);
		scheduledMinute = (TextView) view.findViewById(R.id.scheduledMinute);

		dateLayout.setOnClickListener(this);
		timeLayout.setOnClickListener(this);
		submit.setOnClickListener(this);
		reset.setOnClickListener(this);

		Bundle extras = getArguments();
		if (extras != null) {
			// The "_id" argument switches the fragment into edit mode.
			columnID = extras.getString("_id");

			if (columnID != null) {
				editScheduledTask(columnID);
				isEdit = true;
			}
		}
		return view;
	}

	public void resetAllValues() {
		// Back to the zero sentinel, so the pickers reopen on the current date and time.
		mMonth = mYear = mDay = mHour = mMinute = 0;
		valueSchedulingDate = valueSchedulingTime = null;
		scheduledDate.setText(null);
		scheduledHour.setText(null);
		scheduledMinute.setText(null);
	}

	/**
	 * The dialog's button returns to a fresh form when no schedules remain, or to the schedule
	 * list otherwise.
	 */
	public void scheduleActivationDialog(Context mContext, String title, String message) {
		final DialogOk dialogOk = new DialogOk(mContext, title, message, getString(R.string.txtcontinue));
		dialogOk.setOkClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Fragment fragment = null;

				// Uses the fragment's own mContext field, not the method parameter of the same
				// name.
				if (SchedulingUtils.getRoamingSchedulingCount(ScheduleRoaming.this.mContext) == 0) {
					fragment = new ScheduleRoaming();
				} else {
					fragment = new ScheduledRoamingList();
				}

				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.container, fragment);
				// Popping with a null name and POP_BACK_STACK_INCLUSIVE clears every back stack
				// entry, so after commit this replace is the only entry.
				fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();

				dialogOk.dismiss();
			}
		});
		dialogOk.show();
	}

	public void showDatePickerDialog() {
		// Year, month and day all zero means nothing has been picked, so the dialog opens on
		// today.
		if (mYear == 0 && mMonth == 0 && mDay == 0) {
			Calendar calendar = Calendar.getInstance();
			mYear = calendar.get(Calendar.YEAR);
			mMonth = calendar.get(Calendar.MONTH);
			mDay = calendar.get(Calendar.DAY_OF_MONTH);
		}

		Logger.logDebug(5, TAG, "Year: " + mYear);
		Logger.logDebug(5, TAG, "Month: " + mMonth);
		Logger.logDebug(5, TAG, "Day: " + mDay);

		DatePickerDialog mDatePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				mYear = year;
				mMonth = monthOfYear;
				mDay = dayOfMonth;

				valueSchedulingDate = AppUtils.dateConvert(mYear + "-" + (mMonth + 1) + "-" + mDay);
				scheduledDate.setText(valueSchedulingDate);
			}
		}, mYear, mMonth, mDay);

		// Days before today are blocked; a past time on today is caught later by sendToServer.
		mDatePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
		mDatePickerDialog.show();
	}

	public void showTimePickerDialog() {
		// Both zero counts as unset, so a picked 00:00 is replaced with the current time when the
		// dialog reopens.
		if (mHour == 0 && mMinute == 0) {
			Calendar calendar = Calendar.getInstance();
			mHour = calendar.get(Calendar.HOUR_OF_DAY);
			mMinute = calendar.get(Calendar.MINUTE);
		}

		TimePickerDialog mTimePickerDialog = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hour, int minute) {
				mHour = hour;
				mMinute = minute;

				valueSchedulingTime = hour + ":" + minute;

				if (hour == 0) {
					scheduledHour.setText("00");
				} else if (hour > 0 && hour < 10) {
					scheduledHour.setText("0" + mHour);
				} else {
					scheduledHour.setText("" + mHour);
				}

				if (minute == 0) {
					scheduledMinute.setText("00");
				} else if (minute > 0 && minute < 10) {
					scheduledMinute.setText("0" + mMinute);
				} else {
					scheduledMinute.setText("" + mMinute);
				}
			}
		}, mHour, mMinute, true);
		mTimePickerDialog.show();
	}
}
