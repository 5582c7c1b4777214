package fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.synolio.love_detector.R;

/**
 * Records the user's own clip for each result. A finished clip is saved in the app's files folder
 * and flagged in the preferences, under the names that MainActivity.playSound reads, and a later
 * scan with that result plays it.
 */
public class RecordVoiceFragment extends Fragment {
	
	/**
	 * Left, right, far left and far right: the preference flag of each clip, and with ".3gp" its
	 * file name.
	 */
	private static final String[] RECORDINGS = {"recordingLeft", "recordingRight",
			"recordingFarLeft", "recordingFarRight"};
	/**
	 * Same order as RECORDINGS and LABELS: index i in all three arrays is the same clip.
	 */
	private static final int[] BUTTON_IDS = {R.id.btnRecordLeft, R.id.btnRecordRight,
			R.id.btnRecordFarLeft, R.id.btnRecordFarRight};
	private static final int[] LABELS = {R.string.record_left, R.string.record_right,
			R.string.record_far_left, R.string.record_far_right};
	
	/**
	 * The answer is not used: after a grant the user presses the button again to start recording.
	 */
	private final ActivityResultLauncher<String> permissionRequest = registerForActivityResult(
			new ActivityResultContracts.RequestPermission(), granted -> {
			});
	private final Button[] buttons = new Button[RECORDINGS.length];
	private MediaRecorder recorder;
	/**
	 * -1 while nothing records. It is set only after start succeeds, and stopRecording uses it to
	 * index the arrays.
	 */
	private int recordingIndex = -1;
	
	public RecordVoiceFragment() {
		super(R.layout.fragment_record_voice);
	}
	
	public static RecordVoiceFragment newInstance() {
		return new RecordVoiceFragment();
	}
	
	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		for (int i = 0; i < RECORDINGS.length; i++) {
			final int index = i;
			buttons[i] = view.findViewById(BUTTON_IDS[i]);
			buttons[i].setOnClickListener(button -> onRecordClicked(index));
		}
		// Stop first, so a clip in progress is kept and the recorder released before the fragment
		// goes.
		view.findViewById(R.id.btnClose).setOnClickListener(button -> {
			stopRecording();
			getParentFragmentManager().beginTransaction().remove(this).commit();
		});
	}
	
	private void onRecordClicked(int index) {
		// A press on the button that is recording stops it; any other press starts a new clip.
		boolean wasRecording = recordingIndex == index;
		// Any running clip is ended and kept before a new one begins, so only one recorder is ever
		// open.
		stopRecording();
		if (wasRecording) {
			return;
		}
		if (ContextCompat.checkSelfPermission(requireContext(),
				Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			permissionRequest.launch(Manifest.permission.RECORD_AUDIO);
			return;
		}
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			// The same result always writes the same file, so a new clip replaces the earlier one.
			recorder.setOutputFile(requireContext().getFilesDir() + "/" + RECORDINGS[index] +
					".3gp");
			recorder.prepare();
			recorder.start();
			// Set only once recording has begun, so a failed setup never changes a label or a
			// flag.
			recordingIndex = index;
			buttons[index].setText(R.string.stop);
		} catch (Exception e) {
			// Setup failed: the recorder is dropped, and recordingIndex and the button stay as
			// they were.
			recorder.release();
			recorder = null;
		}
	}
	
	private void stopRecording() {
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
			requireContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit()
					.putBoolean(RECORDINGS[recordingIndex], true).apply();
		} catch (RuntimeException ignored) {
			// Stopped before any audio was taken: the clip is not usable and stays unflagged.
		}
		recorder.release();
		recorder = null;
		// recordingIndex is cleared only at the end, because the flag above and this label both
		// need it.
		buttons[recordingIndex].setText(LABELS[recordingIndex]);
		recordingIndex = -1;
	}
}
