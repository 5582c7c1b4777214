package fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.synolio.love_detector.R;

/**
 * Asks for a name and a photo. The chosen image and the name go to the activity; a cancelled
 * picker, or the cancel button, sends a null Uri, on which the activity closes this screen.
 */
public class PhotoPickerFragment extends Fragment {
	
	public interface Listener {
		void onPhotoSelected(Uri uri, String name);
	}
	
	/**
	 * Registered as a field initialiser, so before the fragment is created, as the result API
	 * requires.
	 */
	private final ActivityResultLauncher<String> imagePicker = registerForActivityResult(
			new ActivityResultContracts.GetContent(), this::sendResult);
	private EditText nameField;
	
	public PhotoPickerFragment() {
		super(R.layout.fragment_photo_picker);
	}
	
	public static PhotoPickerFragment newInstance() {
		return new PhotoPickerFragment();
	}
	
	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		nameField = view.findViewById(R.id.edtName);
		view.findViewById(R.id.btnChoosePhoto).setOnClickListener(
				button -> imagePicker.launch("image/*"));
		// Cancel sends the same null Uri as a cancelled picker, so the activity has one path for
		// closing.
		view.findViewById(R.id.btnCancel).setOnClickListener(button -> sendResult(null));
	}
	
	/**
	 * The name is read when the result arrives and may be empty. nameField exists only once
	 * onViewCreated has run.
	 */
	private void sendResult(Uri uri) {
		((Listener) requireActivity()).onPhotoSelected(uri, nameField.getText().toString());
	}
}
