/*
 * Collects output settings for joining or mixing audio files and hands them back through an
 * Android Message. show() creates the fragment with the Message, a Tag and a process index.
 * onCreateView inflates and binds the views. onActivityCreated wires the buttons, fills the file
 * name from message.obj and calls setupOptions, which builds bitrate, sample-rate and channel
 * lists for each codec and fills the spinners. Picking a format refills the three dependent
 * spinners. Saving packs the choices and the Tag, which a nested edit dialog changes in place,
 * into a Bundle, sends the Message and dismisses.
 */
package com.calvoto.bestmp3audioeditor.dialog;

import codec.Codec;
import codec.CodecInfo;
import codec.FloatCodec;

import media.codec.AacCodec;
import media.codec.AmrNbCodec;
import media.codec.M4aCodec;
import media.codec.Mp3Codec;
import media.codec.OpusCodec;
import media.codec.VorbisCodec;
import media.codec.WmaCodec;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import util.SimpleTextWatcher;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvoto.bestmp3audioeditor.MyApp;
import com.calvoto.bestmp3audioeditor.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import base.BaseActivity;

import app.media.DebouncedClickListener;

import tags.Tag;

public class MergeMixFileSave extends DialogFragment {

  /**
   * The order here sets the order of the format spinner, and index 0 is the default whose lists
   * are loaded first. These same instances are the map keys and the spinner items, so lookups by a
   * selected item find them.
   */
  private static final Codec[] FORMATS =
      new Codec[]{new Mp3Codec(), new AacCodec(), new M4aCodec(), new WmaCodec(),
          new OpusCodec(), new VorbisCodec(), new AmrNbCodec()};

  // The first entry is replaced by the automatic-selection label at runtime.
  private static final String[] CHANNEL_NAMES = new String[]{"", "Mono", "Stereo"};

  /**
   * Never null when it is edited or saved, because setTag swaps a null argument for a new Tag.
   */
  private Tag tag = new Tag();
  @BindView(R.id.filename)
  EditText mFileName;
  @BindView(R.id.format)
  AppCompatSpinner mSpinFormat;
  @BindView(R.id.bitrate)
  AppCompatSpinner mSpinBitrate;
  @BindView(R.id.channels)
  AppCompatSpinner mSpinChannels;
  @BindView(R.id.sample_rate)
  AppCompatSpinner mSpinSampleRate;

  @BindView(R.id.process)
  AppCompatSpinner mProcessSpin;
  @BindView(R.id.btn_cancel)
  Button mCancel;
  @BindView(R.id.btn_save)
  Button mBtnSave;
  @BindView(R.id.btn_edit_tag)
  Button mEditTag;
  @BindView(R.id.rg_mix_duration)
  RadioGroup mRgMixDuration;

  /**
   * Index into the process spinner; saveFile treats position 0 as "join" and any other position as
   * "mix".
   */
  private int processSelection = 0;
  /**
   * Filled by setupOptions and keyed by codec, and each list holds exactly the labels that the
   * selection code and saveFile parse.
   */
  private Map<Codec, List<String>> bitrateOptions;
  private Map<Codec, ArrayList<String>> sampleRateOptions;
  private Map<Codec, ArrayList<String>> channelOptions;
  /**
   * Last real radio choice, kept so it can be restored when the process switches back to mix after
   * the group was cleared.
   */
  private int mixDurationId = R.id.longest;
  /**
   * Its obj supplies the initial file name and its data receives the settings; when it is null,
   * saving only dismisses.
   */
  private Message message;

  public static void show(BaseActivity mainActivity, Tag tag, int processSelection,
      Message message) {
    MergeMixFileSave fragment = new MergeMixFileSave();
    fragment.setMessage(message);
    fragment.setTag(tag);
    fragment.setProcessSelection(processSelection);
    FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
    // Dropping any earlier instance under the same fragment tag keeps a single copy of this dialog
    // on screen.
    removeExistingFragment(fragmentManager, "MergeMixFileSave");
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    transaction.add(fragment, "MergeMixFileSave");
    transaction.commitAllowingStateLoss();
  }

  private void setProcessSelection(int processSelection) {
    this.processSelection = processSelection;
  }

  private void setMessage(Message message) {
    this.message = message;
  }

  /**
   * The cast assumes that anything stored under this tag is a DialogFragment.
   */
  private static void removeExistingFragment(FragmentManager fragmentManager, String tag) {
    Fragment fragment = fragmentManager.findFragmentByTag(tag);
    if (fragment != null) {
      ((DialogFragment) fragment).dismiss();
      fragmentManager.beginTransaction().remove(fragment).commit();
    }
  }

  /**
   * Returns without changing the spinner when the fragment has no context, so the previous adapter
   * stays in place.
   */
  private void populateSpinner(AppCompatSpinner spinner, List<String> data) {
    Context context = getContext();
    if (context == null) {
      return;
    }
    ArrayAdapter<String> adapter =
        new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, data);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinner.setAdapter(adapter);
  }

  /**
   * Edits the shared Tag in a separate AlertDialog; its values are written back only when OK is
   * pressed.
   */
  private void showEditTagDialog() {
    View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.edit_tag, null);
    EditText titleEdit = dialogView.findViewById(R.id.title);
    EditText artistEdit = dialogView.findViewById(R.id.artist);
    EditText albumEdit = dialogView.findViewById(R.id.album);
    Spinner genreSpinner = dialogView.findViewById(R.id.genres_spinner);

    String[] genres = Tag.GENRES;
    ArrayAdapter<String> adapter =
        new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, genres);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    genreSpinner.setAdapter(adapter);

    titleEdit.setText(tag.title);
    artistEdit.setText(tag.artist);
    albumEdit.setText(tag.album);
    // An empty genre selects entry 0. A genre missing from GENRES gives indexOf -1, which the next
    // line turns into 0.
    int genreIndex =
        TextUtils.isEmpty(tag.genre) ? 0 : Arrays.asList(genres).indexOf(tag.genre);
    genreSpinner.setSelection(genreIndex >= 0 ? genreIndex : 0);

    AlertDialog dialog = new AlertDialog.Builder(getContext()).setTitle(R.string.edit_tag)
        .setView(dialogView)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // These writes change the same Tag object that saveFile later puts into the bundle.
            tag.title = titleEdit.getText().toString().trim();
            tag.artist = artistEdit.getText().toString().trim();
            tag.album = albumEdit.getText().toString().trim();
            tag.genre = (String) genreSpinner.getSelectedItem();
            // Position 0 stands for no genre and is stored as "", which matches the load rule
            // above.
            if (genreSpinner.getSelectedItemPosition() == 0) {
              tag.genre = "";
            }
          }
        })
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {

          }
        })
        .create();
    if (dialog.getWindow() != null) {
      dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
    dialog.show();
  }

  /**
   * Reads the current spinner and radio values, turns the labels into bundle entries, and then
   * sends the Message to its target.
   */
  private void saveFile() {
    if (message == null) {
      dismiss();
      return;
    }
    Codec codec = (Codec) mSpinFormat.getSelectedItem();
    String bitrate = (String) mSpinBitrate.getSelectedItem();
    String lcBitrate = bitrate.toLowerCase();

    Bundle bundle = new Bundle();
    bundle.putString("name", mFileName.getText().toString().trim());
    bundle.putString("format_name", codec.displayName());
    // Keeps only the number before the first space: "192 kb/s CBR" gives "192" and "10.20 kb/s
    // CBR" gives "10.20".
    bundle.putString("bitrate", bitrate.trim().split(" ")[0]);
    // The mode comes from the label suffix. "48 kb/s VBR" lowercases to end in "vbr", and any
    // label ending in neither "cbr" nor "vbr", such as an ABR entry, maps to "abr".
    bundle.putString("bitrate_mode",
        lcBitrate.endsWith("cbr") ? "cbr" :
            (lcBitrate.endsWith("vbr") ? "vbr" : "abr"));

    String processSelect =
        mProcessSpin.getSelectedItemPosition() == 0 ? "join" : "mix";
    bundle.putString("process", processSelect);
    if (TextUtils.equals(processSelect, "mix")) {
      // Stores the id of the checked radio button, so the receiver compares it against
      // R.id.shortest or R.id.longest.
      bundle.putInt("mix_duration", mRgMixDuration.getCheckedRadioButtonId());
    }

    bundle.putSerializable("tag", tag);

    String sampleRateOption = (String) mSpinSampleRate.getSelectedItem();
    String channelOption = (String) mSpinChannels.getSelectedItem();
    // The auto label leaves the key out of the bundle. Otherwise "44100 Hz" is stored as "44100".
    if (!TextUtils.equals(sampleRateOption, MyApp.autoSelectLabel)) {
      bundle.putString("sample", sampleRateOption.trim().split(" ")[0]);
    }
    if (!TextUtils.equals(channelOption, MyApp.autoSelectLabel)) {
      // "Mono", compared without case, maps to 1 channel, and any other non-auto label maps to 2.
      bundle.putInt("channel", CHANNEL_NAMES[1].equalsIgnoreCase(channelOption) ? 1 : 2);
    }
    // The data must be attached before sendToTarget, and the dialog closes only after the Message
    // is dispatched.
    message.setData(bundle);
    message.sendToTarget();
    dismiss();
  }

  /**
   * Must run after the views are bound and after CHANNEL_NAMES[0] holds the auto label, because
   * the channel lists copy that array.
   */
  private void setupOptions() {
    bitrateOptions = new HashMap<>();
    sampleRateOptions = new HashMap<>();
    channelOptions = new HashMap<>();

    for (Codec codec : FORMATS) {
      // Only FloatCodec instances get entries in the three maps.
      if (codec instanceof FloatCodec) {
        FloatCodec floatCodec = (FloatCodec) codec;
        List<Float> cbrRates = floatCodec.getCbrBitrates();
        List<String> cbrBitrates = new ArrayList<>();
        if (cbrRates != null && !cbrRates.isEmpty()) {
          for (Float cbrRate : cbrRates) {
            // AMR-NB keeps two decimals, so 10.2 becomes "10.20 kb/s CBR". Other codecs truncate,
            // so 192.0 becomes "192 kb/s CBR".
            if (codec instanceof AmrNbCodec) {
              cbrBitrates.add(
                  String.format(Locale.US, "%s kb/s CBR", String.format(Locale.US, "%.2f",
                      cbrRate)));
            } else {
              int bitrate = cbrRate.intValue();
              cbrBitrates.add(String.format(Locale.US, "%s kb/s CBR", String.valueOf(bitrate)));
            }
          }
        }
        List<String> abrBitrates = new ArrayList<>();
        // Only Vorbis gets quality levels, which are truncated to integers and labelled ABR.
        if (codec instanceof VorbisCodec) {
          List<Float> qualityLevels = floatCodec.getQualityLevels();
          if (qualityLevels != null && !qualityLevels.isEmpty()) {
            for (Float qualityLevel : qualityLevels) {
              int bitrate = qualityLevel.intValue();
              abrBitrates.add(String.format(Locale.US, "%s kb/s ABR", String.valueOf(bitrate)));
            }
          }
        }
        List<String> vbrBitrates = new ArrayList<>();
        if (codec instanceof CodecInfo) {
          CodecInfo codecInfo = (CodecInfo) codec;
          List<Integer> vbrRates = codecInfo.getVbrBitrates();
          // getVbrBitrates is iterated without a null check, so it has to return a list.
          for (Integer vbrRate : vbrRates) {
            vbrBitrates.add(String.format(Locale.US, "%s kb/s VBR", String.valueOf(vbrRate)));
          }
        }
        // Final order is VBR, then ABR, then CBR, and empty groups add nothing.
        ArrayList<String> options = new ArrayList<>();
        if (!vbrBitrates.isEmpty()) {
          options.addAll(vbrBitrates);
        }
        if (!abrBitrates.isEmpty()) {
          options.addAll(abrBitrates);
        }
        if (!cbrBitrates.isEmpty()) {
          options.addAll(cbrBitrates);
        }
        bitrateOptions.put(codec, options);
        if (codec instanceof AmrNbCodec) {
          // AMR-NB offers only "8000 Hz" with no auto entry, so index 0 is that rate.
          sampleRateOptions.put(codec, new ArrayList<>(
              Collections.singletonList(String.format(Locale.US, "%s Hz", "8000"))));
        } else {
          ArrayList<String> sampleRates = new ArrayList<>();
          for (Integer sampleRate : codec.getSampleRates()) {
            // Vorbis drops rates below 16000 Hz. The auto label then goes to index 0 for every
            // codec except AMR-NB.
            if (!(codec instanceof VorbisCodec && sampleRate < 16000)) {
              sampleRates.add(String.format(Locale.US, "%s Hz", String.valueOf(sampleRate)));
            }
          }
          sampleRates.add(0, MyApp.autoSelectLabel);
          sampleRateOptions.put(codec, sampleRates);
        }

        // AMR-NB gets only "Mono", while other codecs get the auto label, Mono and Stereo.
        if (codec instanceof AmrNbCodec) {
          ArrayList<String> channels = new ArrayList<>();
          channels.add(CHANNEL_NAMES[1]);
          channelOptions.put(codec, channels);
        } else {
          ArrayList<String> channels = new ArrayList<>(Arrays.asList(CHANNEL_NAMES));
          channelOptions.put(codec, channels);
        }
      }
    }

    // Each format pick rebuilds the three dependent spinners and preselects that codec's default
    // bitrate.
    mSpinFormat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        Codec codec = (Codec) mSpinFormat.getItemAtPosition(position);
        String bitrate = "";

        // These strings must match the labels built above character for character, or indexOf
        // cannot find them.
        if (codec instanceof Mp3Codec) {
          bitrate = String.format(Locale.US, "%s kb/s CBR", "192");
        } else if (codec instanceof AacCodec) {
          bitrate = String.format(Locale.US, "%s kb/s CBR", "160");
        } else if (codec instanceof WmaCodec) {
          bitrate = String.format(Locale.US, "%s kb/s CBR", "160");
        } else if (codec instanceof OpusCodec) {
          bitrate = String.format(Locale.US, "%s kb/s VBR", "48");
        } else if (codec instanceof VorbisCodec) {
          bitrate = String.format(Locale.US, "%s kb/s VBR", "160");
        } else if (codec instanceof AmrNbCodec) {
          bitrate = String.format(Locale.US, "%s kb/s CBR", "10.20");
        }

        populateSpinner(mSpinBitrate, bitrateOptions.get(codec));
        populateSpinner(mSpinSampleRate, sampleRateOptions.get(codec));
        populateSpinner(mSpinChannels, channelOptions.get(codec));

        mSpinBitrate.setSelection(bitrateOptions.get(codec).indexOf(bitrate));
        // Index 0 is the auto entry, or the single fixed entry for AMR-NB.
        mSpinChannels.setSelection(0);
        mSpinSampleRate.setSelection(0);
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {
      }
    });

    mRgMixDuration.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The process listener clears the group with check(-1). Ignoring -1 keeps the last real
        // choice in mixDurationId.
        if (checkedId != -1)
          mixDurationId = checkedId;
      }
    });

    mProcessSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // The group is enabled only for position 1 (mix). When it is disabled the selection is
        // cleared, and when it is enabled the remembered choice is restored.
        mRgMixDuration.setEnabled(position == 1);
        mRgMixDuration.check(mRgMixDuration.isEnabled() ? mixDurationId : -1);
        mRgMixDuration.findViewById(R.id.shortest).setEnabled(mRgMixDuration.isEnabled());
        mRgMixDuration.findViewById(R.id.longest).setEnabled(mRgMixDuration.isEnabled());
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {

      }
    });

    // Loads MP3's lists before the format adapter is attached, and the format listener later
    // refills them for the selected item.
    Codec defaultFormat = FORMATS[0];
    populateSpinner(mSpinBitrate, bitrateOptions.get(defaultFormat));
    populateSpinner(mSpinSampleRate, sampleRateOptions.get(defaultFormat));
    populateSpinner(mSpinChannels, channelOptions.get(defaultFormat));
    // The process labels come from a string array, and position 0 is treated as join.
    List<String> mode = Arrays.asList(
        getContext().getResources().getStringArray(R.array.merge_mix_arr));
    populateSpinner(mProcessSpin, mode);
    Context context = getContext();
    if (context != null) {
      FormatAdapter adapter = new FormatAdapter(context, Arrays.asList(FORMATS));
      mSpinFormat.setAdapter(adapter);
    }
    mSpinSampleRate.setSelection(0);
    mSpinChannels.setSelection(0);

    // Setting the process selection fires the listener above, which sets the radio group's enabled
    // and checked state.
    mProcessSpin.setSelection(processSelection);
  }

  private void setTag(Tag tag) {
    if (tag == null) {
      tag = new Tag();
    }
    this.tag = tag;
  }

  /**
   * Sets the title and hides the keyboard when the fragment is shown as a dialog, then binds the
   * annotated fields to the inflated layout.
   */
  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    Dialog dialog = getDialog();
    if (dialog != null) {
      dialog.setTitle(getString(R.string.cut_file_save_title));
      if (dialog.getWindow() != null) {
        dialog.getWindow()
            .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
      }
    }
    View root = inflater.inflate(R.layout.merge_mix_file_save, container, false);
    ButterKnife.bind(this, root);
    return root;
  }

  /**
   * Calls super.dismissAllowingStateLoss() and discards any exception it throws. Cancel, save and the no-message path all
   * go through here.
   */
  @Override
  public void dismiss() {
    try {
      super.dismissAllowingStateLoss();
    } catch (Exception exception) {
      // ignore
    }
  }

  /**
   * Listeners and options are set up here because the bound views already exist. The file name is
   * set before setupOptions runs.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    mFileName.addTextChangedListener(new SimpleTextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Save is enabled only for a non-blank name. The setText call below also runs this, so a
        // null obj leaves Save disabled.
        mBtnSave.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
      }
    });
    mCancel.setOnClickListener(new DebouncedClickListener() {
      @Override
      public void onDebouncedClick(View v) {
        dismiss();
      }
    });

    mBtnSave.setOnClickListener(new DebouncedClickListener() {
      @Override
      public void onDebouncedClick(View v) {
        saveFile();
      }
    });

    mEditTag.setOnClickListener(new DebouncedClickListener() {
      @Override
      public void onDebouncedClick(View v) {
        showEditTagDialog();
      }
    });
    mFileName.setText(message == null ? null : (String) message.obj);
    // This writes to a static array, so every instance shares the label, and it has to happen
    // before setupOptions copies the array.
    CHANNEL_NAMES[0] = MyApp.autoSelectLabel;
    setupOptions();
  }

  /**
   * Shows each codec as its format string in upper case, in both the closed spinner and the
   * drop-down. Resource 0 is passed to super because both views are inflated here.
   */
  private class FormatAdapter extends ArrayAdapter<Codec> {

    private LayoutInflater inflater;

    private FormatAdapter(Context context, List<Codec> codecs) {
      super(context, 0, codecs);
      inflater = LayoutInflater.from(getContext());
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
      // A recycled row is reused as it is, and only its text is replaced.
      if (convertView == null) {
        convertView =
            inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
      }
      Codec codec = getItem(position);
      if (codec != null) {
        TextView textView = convertView.findViewById(android.R.id.text1);
        textView.setText(codec.getFormat().toUpperCase());
      }
      return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        convertView = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
      }
      Codec codec = getItem(position);
      if (codec != null) {
        TextView textView = convertView.findViewById(android.R.id.text1);
        textView.setText(codec.getFormat().toUpperCase());
      }
      return convertView;
    }
  }
}
