/*
 * Shows a symptom picker with twelve check boxes, three pacemaker radio buttons and a free-text
 * note, fills them from the launching Intent's extras, and returns the user's choices as result
 * extras. onCreate reads the extras, then initViews binds the widgets and listeners, which must
 * happen before any widget is touched. Clicks keep the first check box exclusive of the other
 * eleven and colour each box white when checked and grey when cleared. On submit,
 * buildPhysicalState turns the boxes and note into a display string, rewrites
 * physicalConditionString and stores a summary in SharedPrefs under MonitorPhysicalState;
 * submitResult then validates, sets result code 151 and finishes.
 */
package com.symetia.ecg.axd.lib.upload.userInterface;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.symetia.ecg.axd.lib.R;
import com.symetia.ecg.axd.lib.binding.util.SharedPrefs;

public class SelectBodyConditionActivity extends Activity implements OnClickListener {
	private RelativeLayout returnLayout;// 头层返回

	private RelativeLayout physicalConditionLayout;// 身体情况布局
	private TextView physicalStateView;// 身体情况状态显示
	private Button startCollectingButton;// 提交结果

	private EditText otherEditText;// 其它状况说明文本框
	private TextView wordCountView;// 字数统计

	/*
	 *  是否安装过起搏器
	 */
	private RadioButton yesRadio, noRadio, notKnowRadio;

	/*
	 * checkBox 
	 */
	private CheckBox checkBox1, checkBox2, checkBox3, checkBox4;
	private CheckBox checkBox5, checkBox6, checkBox7, checkBox8;
	private CheckBox checkBox9, checkBox10, checkBox11, checkBox12;

	/**
	 * Comma-joined labels of the checked symptom boxes, or the first box's label alone. onCreate
	 * replaces it with the launching extra and every buildPhysicalState call rewrites it; it is
	 * sent back to the caller so the same selection can be restored next time.
	 */
	private String physicalConditionString = "无明显不适"; // 身体情况存储
	private String physicalConditionNote;// 其它情况描述存储
	/**
	 * Pacemaker answer as a string code: "1" for yesRadio, "0" for noRadio and "-1" for
	 * notKnowRadio. The same mapping is used when restoring in onCreate and when submitting.
	 */
	private String pacemakerInd = "-1"; // 是否安装起搏器存储
	private String defaultPacemakerInd = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_body_condition);

		Intent intent = getIntent();

		// Any of these three extras may be absent and then comes back null; the steps below check
		// for that before using them.
		physicalConditionString = intent.getStringExtra("heart_physicalConditionString");

		physicalConditionNote = intent.getStringExtra("heart_physicalConditionEditText");

		pacemakerInd = intent.getStringExtra("pacemaker_ind");
		// Views must be bound here, after setContentView and before the restore steps below, or
		// the widget fields would still be null.
		initViews();

		if (physicalConditionNote != null && !"".equals(physicalConditionNote)) {
			otherEditText.setText(physicalConditionNote);
		}

		// A null or unrecognised code matches none of the branches, so no radio button is set from
		// the extra.
		if ("0".equals(pacemakerInd)) {
			noRadio.setChecked(true);
		} else if ("1".equalsIgnoreCase(pacemakerInd)) {
			yesRadio.setChecked(true);
		} else if ("-1".equalsIgnoreCase(pacemakerInd)) {
			notKnowRadio.setChecked(true);
		}

		// Restoring only runs for a symptom list; when the extra is null or equals the first box's
		// label, the check boxes keep their layout state.
		if (physicalConditionString != null && !"无明显不适".equals(physicalConditionString)) {
			checkBox1.setChecked(false);
			checkBox1.setTextColor(Color.parseColor("#717171"));

			String str = physicalConditionString;
			// The saved string ends with a comma, e.g. "A,B,"; String.split drops the trailing
			// empty piece, giving two entries. Each entry is compared with all eleven symptom
			// labels, so unknown entries are ignored and repeats just re-check the same box.
			String [] strs = str.split(",");

			for (int i = 0; i < strs.length; i++) {
				if (strs[i].equals("肩背不适")) {
					checkBox2.setChecked(true);
					checkBox2.setTextColor(Color.parseColor("#ffffff"));
				}
				if (strs[i].equals("上腹痛")) {
					checkBox3.setChecked(true);
					checkBox3.setTextColor(Color.parseColor("#ffffff"));
				}
				if (strs[i].equals("头晕、黑蒙")) {
					checkBox4.setChecked(true);
					checkBox4.setTextColor(Color.parseColor("#ffffff"));
				}
				if (strs[i].equals("呼吸困难")) {
					checkBox5.setChecked(true);
					checkBox5.setTextColor(Color.parseColor("#ffffff"));
				}
				if (strs[i].equals("乏力")) {
					checkBox6.setChecked(true);
					checkBox6.setTextColor(Color.parseColor("#ffffff"));
				}
				if (strs[i].equals("恶心、呕吐")) {
					checkBox7.setChecked(true);
					checkBox7.setTextColor(Color.parseColor("#ffffff"));
				}
				if (strs[i].equals("咽部不适")) {
					checkBox8.setChecked(true);
					checkBox8.setTextColor(Color.parseColor("#ffffff"));
				}
				if (strs[i].equals("大汗")) {
					checkBox9.setChecked(true);
					checkBox9.setTextColor(Color.parseColor("#ffffff"));
				}
				if (strs[i].equals("胸闷、胸痛")) {
					checkBox10.setChecked(true);
					checkBox10.setTextColor(Color.parseColor("#ffffff"));
				}
				if (strs[i].equals("心悸、心慌")) {
					checkBox11.setChecked(true);
					checkBox11.setTextColor(Color.parseColor("#ffffff"));
				}
				if (strs[i].equals("咳血")) {
					checkBox12.setChecked(true);
					checkBox12.setTextColor(Color.parseColor("#ffffff"));
				}
			}
		}
	}

	/*
	 *  校验输入后返回所选身体状况
	 */
	private void submitResult() {
		// Validation stops at the first failure with a toast and leaves the activity open.
		String message = null;
		// buildPhysicalState returns an empty string when no box is checked; each call also
		// rewrites physicalConditionString and the stored summary.
		if (buildPhysicalState() == null || buildPhysicalState().length() == 0) {
			message = "请选择身体状况";
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();			
			return;
		}

		// The limit is counted in characters. The text watcher only warns, so this is the check
		// that actually refuses an over-long note.
		if (otherEditText.getText().toString().length() > 200) {
			message = "不能超过200个字";
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();			
			return;
		}

        // If no radio is checked, pacemakerInd keeps the value received in onCreate, which may be
        // null.
        if (yesRadio.isChecked()) {
        	pacemakerInd = "1";
        } else if (noRadio.isChecked()) {
        	pacemakerInd = "0";
        } else if (notKnowRadio.isChecked()) {
        	pacemakerInd = "-1";
        }

		Intent intent = new Intent();
		// This call runs before physicalConditionString is read two lines later, so the returned
		// raw list reflects the boxes as they are now.
		intent.putExtra("select_body_condition", buildPhysicalState());
		intent.putExtra("pacemaker_ind", pacemakerInd);
		intent.putExtra("heart_physicalConditionString", physicalConditionString);
		intent.putExtra("heart_physicalConditionEditText", otherEditText.getText().toString());
		// The result is reported with code 151 rather than RESULT_OK, so a caller must test for
		// that value.
		setResult(151, intent);  		    	 
		finish();
	}

	/**
	 * Binds every widget from select_body_condition and attaches listeners. The twelve check boxes
	 * share this activity's onClick, while the submit button and the header layout get their own
	 * listeners.
	 */
	private void initViews() {
		returnLayout = (RelativeLayout) findViewById(R.id.activity_editpassword_return);

		physicalConditionLayout = (RelativeLayout) findViewById(R.id.electrocardiogram_physicalCondition);
		physicalStateView = (TextView) findViewById(R.id.electrocardiogram_physical_state);
		startCollectingButton = (Button) findViewById(R.id.electrocardiogram_startCollecting);

		otherEditText = (EditText) findViewById(R.id.et_other);
		wordCountView = (TextView) findViewById(R.id.tv_num);

		yesRadio = (RadioButton) findViewById(R.id.yes);
		noRadio = (RadioButton) findViewById(R.id.no);
		notKnowRadio = (RadioButton) findViewById(R.id.not_know);

		checkBox1 = (CheckBox) findViewById(R.id.ecgHeartRate_CheckBox1);
		checkBox2 = (CheckBox) findViewById(R.id.ecgHeartRate_CheckBox2);
		checkBox3 = (CheckBox) findViewById(R.id.ecgHeartRate_CheckBox3);
		checkBox4 = (CheckBox) findViewById(R.id.ecgHeartRate_CheckBox4);
		checkBox5 = (CheckBox) findViewById(R.id.ecgHeartRate_CheckBox5);
		checkBox6 = (CheckBox) findViewById(R.id.ecgHeartRate_CheckBox6);
		checkBox7 = (CheckBox) findViewById(R.id.ecgHeartRate_CheckBox7);
		checkBox8 = (CheckBox) findViewById(R.id.ecgHeartRate_CheckBox8);
		checkBox9 = (CheckBox) findViewById(R.id.ecgHeartRate_CheckBox9);
		checkBox10 = (CheckBox) findViewById(R.id.ecgHeartRate_CheckBox10);
		checkBox11 = (CheckBox) findViewById(R.id.ecgHeartRate_CheckBox11);
		checkBox12 = (CheckBox) findViewById(R.id.ecgHeartRate_CheckBox12);

		/*
		 *  动态监听方式，只保存最后一次数据
		 */
		otherEditText.addTextChangedListener(textWatcher);

		checkBox1.setOnClickListener(this);
		checkBox2.setOnClickListener(this);
		checkBox3.setOnClickListener(this);
		checkBox4.setOnClickListener(this);
		checkBox5.setOnClickListener(this);
		checkBox6.setOnClickListener(this);
		checkBox7.setOnClickListener(this);
		checkBox8.setOnClickListener(this);
		checkBox9.setOnClickListener(this);
		checkBox10.setOnClickListener(this);
		checkBox11.setOnClickListener(this);
		checkBox12.setOnClickListener(this);
		startCollectingButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				submitResult(); 
			}
		});
		// Finishing without setResult means the caller receives RESULT_CANCELED and no extras.
		returnLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		physicalConditionLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}

	/**
	 * Tracks the note length as the user types: onTextChanged keeps the latest text, and
	 * afterTextChanged, which Android calls after it, updates the counter.
	 */
	TextWatcher textWatcher = new TextWatcher() {
		private CharSequence currentText;
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			currentText = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// For example, 37 characters shows (37/200); past 200 a toast appears, but typing is
			// not blocked.
			wordCountView.setText("（" + currentText.length() + "/200）");
			if (currentText.length() > 200) {
				Toast.makeText(SelectBodyConditionActivity.this, "不能超过200个字", Toast.LENGTH_SHORT).show();
			}

		}
	};

	/*
	 *  身体状况
	 */
	public String buildPhysicalState() {
		// Builds the summary from the boxes in fixed order, two to twelve, each label followed by
		// a comma. A checked first box wins over the rest and yields its label alone.
		String state = "";
		if (checkBox1.isChecked()) {
			state = state + "无明显不适";
		} else {
			if (checkBox2.isChecked()) {
				state = state + "肩背不适,";
			}
			if (checkBox3.isChecked()) {
				state = state + "上腹痛,";
			}
			if (checkBox4.isChecked()) {
				state = state + "头晕、黑蒙,";
			}
			if (checkBox5.isChecked()) {
				state = state + "呼吸困难,";
			}
			if (checkBox6.isChecked()) {
				state = state + "乏力,";
			}
			if (checkBox7.isChecked()) {
				state = state + "恶心、呕吐,";
			}
			if (checkBox8.isChecked()) {
				state = state + "咽部不适,";
			}
			if (checkBox9.isChecked()) {
				state = state + "大汗,";
			}
			if (checkBox10.isChecked()) {
				state = state + "胸闷、胸痛,";
			}
			if (checkBox11.isChecked()) {
				state = state + "心悸、心慌,";
			}
			if (checkBox12.isChecked()) {
				state = state + "咳血,";
			}
		}

		// Stored before the note suffix is added, so the raw comma-joined form, not the display
		// text, is what submitResult returns in heart_physicalConditionString and what onCreate
		// later splits.
		physicalConditionString = state;
		// There are three cases: first box with an empty note, first box with a note, and a
		// symptom list. Each saves the summary ending in a full-width full stop, then appends a
		// newline and a note line carrying either the note text or the fixed empty-note marker.
		if (otherEditText.getText().toString().equals("") && "无明显不适".equals(state)) {
			SharedPrefs.saveString(SelectBodyConditionActivity.this, "MonitorPhysicalState", state + "。");
			state = state + "。\n备注：无";
		} else if (!otherEditText.getText().toString().equals("") && "无明显不适".equals(state)) {
			if (otherEditText.getText().toString().equals("")) {
				SharedPrefs.saveString(SelectBodyConditionActivity.this, "MonitorPhysicalState", state + "。");
				state = state + "。\n备注：无";
			} else if (!"".equals(state)) {
				SharedPrefs.saveString(SelectBodyConditionActivity.this, "MonitorPhysicalState", state + "。");
				state = state + "。\n备注：" + otherEditText.getText().toString();
			} else {
				Toast.makeText(this, "请选择身体状况", Toast.LENGTH_SHORT).show();
			}
		} else {
			if (otherEditText.getText().toString().equals("")) {
				if (!"".equals(state)) {
					// Drops the trailing comma before adding the full stop. With boxes two and
					// five checked and no note, the result is the two labels joined by one comma,
					// a full stop, then the empty-note line. The non-empty guard keeps substring
					// from running on an empty string.
					SharedPrefs.saveString(SelectBodyConditionActivity.this, "MonitorPhysicalState", state.substring(0, state.length() - 1) + "。");
					state = state.substring(0, state.length() - 1) + "。\n备注：无";
				} else {
					// Only a toast is shown here; the empty state is still returned, and
					// submitResult rejects it.
					Toast.makeText(this, "请选择身体状况", Toast.LENGTH_SHORT).show();
				}
			} else {
				if (!"".equals(state)) {
					SharedPrefs.saveString(SelectBodyConditionActivity.this, "MonitorPhysicalState", state.substring(0, state.length() - 1) + "。");
					state = state.substring(0, state.length() - 1) + "。\n备注："
							+ otherEditText.getText().toString();
				} else {
					Toast.makeText(this, "请选择身体状况", Toast.LENGTH_SHORT).show();
				}
			}
		}
		return state;
	}

	/*
	 *  单选框不可同时点亮
	 */
	private void selectOnlyCheckBox(CheckBox checkBox, CheckBox checkBox2, CheckBox checkBox3, CheckBox checkBox4, CheckBox checkBox5, CheckBox checkBox6, CheckBox checkBox7, CheckBox checkBox8, CheckBox checkBox9, CheckBox checkBox10, CheckBox checkBox11, CheckBox checkBox12) {

		// Checks the first argument and clears the other eleven, greying their text. onClick
		// passes checkBox1 first, so the first box is checked again even when the tap has just
		// unchecked it.
		checkBox.setChecked(true);
		checkBox.setTextColor(Color.parseColor("#ffffff"));

		checkBox2.setChecked(false);
		checkBox2.setTextColor(Color.parseColor("#717171"));
		checkBox3.setChecked(false);
		checkBox3.setTextColor(Color.parseColor("#717171"));
		checkBox4.setChecked(false);
		checkBox4.setTextColor(Color.parseColor("#717171"));
		checkBox5.setChecked(false);
		checkBox5.setTextColor(Color.parseColor("#717171"));
		checkBox6.setChecked(false);
		checkBox6.setTextColor(Color.parseColor("#717171"));
		checkBox7.setChecked(false);
		checkBox7.setTextColor(Color.parseColor("#717171"));
		checkBox8.setChecked(false);
		checkBox8.setTextColor(Color.parseColor("#717171"));
		checkBox9.setChecked(false);
		checkBox9.setTextColor(Color.parseColor("#717171"));
		checkBox10.setChecked(false);
		checkBox10.setTextColor(Color.parseColor("#717171"));
		checkBox11.setChecked(false);
		checkBox11.setTextColor(Color.parseColor("#717171"));
		checkBox12.setChecked(false);
		checkBox12.setTextColor(Color.parseColor("#717171"));
	}

	@Override
	public void onClick(View v) {
		BluetoothAdapter.getDefaultAdapter();
		// The CheckBox has already toggled its own checked state when this runs, so the colour
		// branches below read the new state.
		int id = v.getId();
		if (id == R.id.ecgHeartRate_CheckBox1) {
			// Selecting the first box clears every symptom box.
			selectOnlyCheckBox(checkBox1, checkBox2, checkBox3, checkBox4, checkBox5, checkBox6,
					checkBox7, checkBox8, checkBox9, checkBox10, checkBox11, checkBox12);
		} else if (id == R.id.ecgHeartRate_CheckBox2) {
			// 其他项点击，无明显不适取消选择
			if (checkBox1.isChecked()) {
				// Any symptom tap clears the first box, keeping it exclusive of the symptoms.
				checkBox1.setChecked(false);
				checkBox1.setTextColor(Color.parseColor("#717171"));
			}
			// White text marks a checked box and grey an unchecked one; tapping an already-checked
			// symptom unchecks it and turns it grey.
			if (checkBox2.isChecked()) {
				checkBox2.setTextColor(Color.parseColor("#ffffff"));
			} else {
				checkBox2.setTextColor(Color.parseColor("#717171"));
			}
		} else if (id == R.id.ecgHeartRate_CheckBox3) {
			// 其他项点击，无明显不适取消选择
			if (checkBox1.isChecked()) {
				checkBox1.setChecked(false);
				checkBox1.setTextColor(Color.parseColor("#717171"));
			}
			if (checkBox3.isChecked()) {
				checkBox3.setTextColor(Color.parseColor("#ffffff"));
			} else {
				checkBox3.setTextColor(Color.parseColor("#717171"));
			}
		} else if (id == R.id.ecgHeartRate_CheckBox4) {
			// 其他项点击，无明显不适取消选择
			if (checkBox1.isChecked()) {
				checkBox1.setChecked(false);
				checkBox1.setTextColor(Color.parseColor("#717171"));
			}
			if (checkBox4.isChecked()) {
				checkBox4.setTextColor(Color.parseColor("#ffffff"));
			} else {
				checkBox4.setTextColor(Color.parseColor("#717171"));
			}
		} else if (id == R.id.ecgHeartRate_CheckBox5) {
			// 其他项点击，无明显不适取消选择
			if (checkBox1.isChecked()) {
				checkBox1.setChecked(false);
				checkBox1.setTextColor(Color.parseColor("#717171"));
			}
			if (checkBox5.isChecked()) {
				checkBox5.setTextColor(Color.parseColor("#ffffff"));
			} else {
				checkBox5.setTextColor(Color.parseColor("#717171"));
			}
		} else if (id == R.id.ecgHeartRate_CheckBox6) {
			// 其他项点击，无明显不适取消选择
			if (checkBox1.isChecked()) {
				checkBox1.setChecked(false);
				checkBox1.setTextColor(Color.parseColor("#717171"));
			}
			if (checkBox6.isChecked()) {
				checkBox6.setTextColor(Color.parseColor("#ffffff"));
			} else {
				checkBox6.setTextColor(Color.parseColor("#717171"));
			}
		} else if (id == R.id.ecgHeartRate_CheckBox7) {
			// 其他项点击，无明显不适取消选择
			if (checkBox1.isChecked()) {
				checkBox1.setChecked(false);
				checkBox1.setTextColor(Color.parseColor("#717171"));
			}
			if (checkBox7.isChecked()) {
				checkBox7.setTextColor(Color.parseColor("#ffffff"));
			} else {
				checkBox7.setTextColor(Color.parseColor("#717171"));
			}
		} else if (id == R.id.ecgHeartRate_CheckBox8) {
			// 其他项点击，无明显不适取消选择
			if (checkBox1.isChecked()) {
				checkBox1.setChecked(false);
				checkBox1.setTextColor(Color.parseColor("#717171"));
			}
			if (checkBox8.isChecked()) {
				checkBox8.setTextColor(Color.parseColor("#ffffff"));
			} else {
				checkBox8.setTextColor(Color.parseColor("#717171"));
			}
		} else if (id == R.id.ecgHeartRate_CheckBox9) {
			// 其他项点击，无明显不适取消选择
			if (checkBox1.isChecked()) {
				checkBox1.setChecked(false);
				checkBox1.setTextColor(Color.parseColor("#717171"));
			}
			if (checkBox9.isChecked()) {
				checkBox9.setTextColor(Color.parseColor("#ffffff"));
			} else {
				checkBox9.setTextColor(Color.parseColor("#717171"));
			}
		} else if (id == R.id.ecgHeartRate_CheckBox10) {
			// 其他项点击，无明显不适取消选择
			if (checkBox1.isChecked()) {
				checkBox1.setChecked(false);
				checkBox1.setTextColor(Color.parseColor("#717171"));
			}
			if (checkBox10.isChecked()) {
				checkBox10.setTextColor(Color.parseColor("#ffffff"));
			} else {
				checkBox10.setTextColor(Color.parseColor("#717171"));
			}
		} else if (id == R.id.ecgHeartRate_CheckBox11) {
			// 其他项点击，无明显不适取消选择
			if (checkBox1.isChecked()) {
				checkBox1.setChecked(false);
				checkBox1.setTextColor(Color.parseColor("#717171"));
			}
			if (checkBox11.isChecked()) {
				checkBox11.setTextColor(Color.parseColor("#ffffff"));
			} else {
				checkBox11.setTextColor(Color.parseColor("#717171"));
			}
		} else if (id == R.id.ecgHeartRate_CheckBox12) {
			// 其他项点击，无明显不适取消选择
			if (checkBox1.isChecked()) {
				checkBox1.setChecked(false);
				checkBox1.setTextColor(Color.parseColor("#717171"));
			}
			if (checkBox12.isChecked()) {
				checkBox12.setTextColor(Color.parseColor("#ffffff"));
			} else {
				checkBox12.setTextColor(Color.parseColor("#717171"));
			}
		}
	}
}
