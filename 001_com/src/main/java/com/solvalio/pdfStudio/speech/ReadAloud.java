/*
 * Reads PDF pages aloud with the MARY text-to-speech engine, which is reached only through
 * reflection, so the feature turns itself off when that class is missing. One instance per viewer
 * is stored as a client property of the host. handleCommand and the control panel toggle that
 * instance, start reading, pause and stop. readDocument starts a TTS thread that loops over pages
 * with speakPage, which synthesises a page's text and hands the audio to streamAudio. streamAudio
 * pushes the audio through a SpeechProcessor to the sound line until the data ends or reading is
 * cleared. The volatile flags reading, paused and continueToNextPage are shared between the Swing
 * thread and the TTS thread, and stopPlayback resets them and releases the line after each page.
 */
package com.solvalio.pdfStudio.speech;

import com.solvalio.document.OcrDocument;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.notes.NotesContainer;
import com.solvalio.notes.NotesViewer;
import com.solvalio.mb.icons.PauseIcon;
import com.solvalio.mb.icons.PlayIcon;
import com.solvalio.mb.icons.RoundedSquareIcon;
import com.solvalio.swing.theme.sizes.ButtonSizes;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.gui.ToolbarButton;
import com.solvalio.pdf.ui.IconToggleButton;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdf.ui.VerticalSeparator;
import com.solvalio.pdfStudio.icons.SplitIcon;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class ReadAloud {
	
	
	/**
	 * When true, trace messages are printed to standard output.
	 */
	private static boolean debugEnabled = false; 	
	
	
	public static boolean isAvailable() { return maryAvailable; }
	
	private static boolean maryAvailable = false;
	
	static {
		// check existence of the MARY TTS engine
		try {
			// Class.forName throws when the class cannot be loaded, and the catch below swallows
			// that, so maryAvailable becomes true only if the engine is present.
			Class<?> mary = Class.forName("marytts.LocalMaryInterface");
			if(mary != null)
				maryAvailable = true;
		}
		catch (Throwable e) {
			
		}
	}
	
	
	private static final String PLAY_COMMAND = "play";
	private static final String PAUSE_COMMAND = "pause";
	
	/**
	 * Formats the mapped speed, e.g. 1.1f becomes "1.1x".
	 */
	private static final DecimalFormat SPEED_FORMAT = new DecimalFormat("0.0x");
	
	
	/**
	 * Key under which the host viewer stores its ReadAloud instance.
	 */
	private static final String CLIENT_PROPERTY_KEY = "readoutloud";
	
	
	/**
	 * The running TTS thread; stopPlayback clears it after each page, and togglePause and
	 * pausePlayback treat null as nothing playing.
	 */
	private Thread batmanThread;
	/**
	 * Unlike batmanThread this keeps its reference after stopPlayback, so isReaderBusy can still
	 * see a thread that is between pages.
	 */
	private volatile Thread readerThread;
	private AudioInputStream audioStream; 
	private volatile SourceDataLine outputLine;
	private volatile SpeechProcessor processor = null;
	
	/**
	 * True while the control panel is shown; commands other than activation are ignored while
	 * false.
	 */
	private boolean enabled = false;
	/**
	 * Set by streamAudio when audio starts flowing; clearing it from another thread ends the
	 * streaming loops.
	 */
	private volatile boolean reading = false;
	private volatile boolean paused = false;
	/**
	 * When false, the page loop in readDocument stops after the first page.
	 */
	private volatile boolean continueToNextPage = false;
	
	private final NotesViewer host;
	private final ControlPanel controls = new ControlPanel();
	private final DocumentTabController viewer;
	
	
	
	
	
	private ReadAloud(DocumentTabController controller, NotesViewer host) {
		this.host = host;
		viewer = controller;
	}
	
	// true while a TTS thread is still running, including loading and the gap between pages
	private boolean isReaderBusy() {
		Thread t = readerThread;
		return t != null && t.isAlive();
	}
	
	public static void handleCommand(DocumentTabController controller, NotesViewer host, String command) {

		// "ReadOutLoud" toggles activation; every other command needs an enabled instance.
		if (!maryAvailable) return;
		
		if ("ReadOutLoud".equals(command)) {
			activate(controller, host);
		}
		else {
			ReadAloud theReadOutLoud = (ReadAloud) host.getClientProperty(CLIENT_PROPERTY_KEY);
			
			if (theReadOutLoud == null || !theReadOutLoud.enabled) {				
				if(debugEnabled)
					System.out.println("ignore " + command);
				return;
			}
			
			if ("ReadOutLoudPage".equals(command)) {
				// Ignored while reading or while the TTS thread is still loading or moving between
				// pages, so each instance runs at most one reader at a time.
				if(theReadOutLoud.reading || theReadOutLoud.isReaderBusy())
					return;

				// Reads only the current page, with the checkbox kept in step with the flag.
				theReadOutLoud.continueToNextPage = false;
				theReadOutLoud.controls.continueCheckBox.setSelected(false);
				
				// The viewer's page number is 1-based and readDocument takes a 0-based index, so
				// page 1 becomes index 0.
				theReadOutLoud.readDocument(host.getCurrentPageNumber() - 1);				
			}
			else if ("ReadOutLoudDoc".equals(command)) {
				if(theReadOutLoud.reading || theReadOutLoud.isReaderBusy())
					return;
				
				// Reads from the current page to the end of the document.
				theReadOutLoud.continueToNextPage = true;
				theReadOutLoud.controls.continueCheckBox.setSelected(true);
				theReadOutLoud.readDocument(host.getCurrentPageNumber() - 1);
			}
			else if ("ReadOutLoudPause".equals(command)) {
				theReadOutLoud.togglePause();
			}
			else if ("ReadOutLoudStop".equals(command)) {
				// Clearing reading ends streamAudio's loops; clearing continueToNextPage keeps the
				// page loop from moving on.
				theReadOutLoud.continueToNextPage = false;
				theReadOutLoud.reading = false;
			}
		}
	}
	
	public static boolean isActive(NotesViewer host) {
		if (!maryAvailable) return false;
		
		if (host.getClientProperty(CLIENT_PROPERTY_KEY) != null && ((ReadAloud) host.getClientProperty(CLIENT_PROPERTY_KEY)).enabled)
			return true;
		
		return false;
	}
	
	private static void activate(DocumentTabController controller, NotesViewer host) {
		// The instance is created lazily on first activation and reused afterwards.
		if(host.getClientProperty(CLIENT_PROPERTY_KEY) == null)
			host.putClientProperty(CLIENT_PROPERTY_KEY, new ReadAloud(controller, host));
		
		ReadAloud theReadOutLoud = (ReadAloud) host.getClientProperty(CLIENT_PROPERTY_KEY);
		
		// Activation toggles: an enabled instance is deactivated instead.
		if(theReadOutLoud.enabled) 
			deactivate(controller, theReadOutLoud);
		else {
			// The host must also be a NotesContainer, because the cast below adds the control
			// panel to its container.
			theReadOutLoud.enabled = true;
			((NotesContainer) theReadOutLoud.host).getContainer().add(theReadOutLoud.controls, "alignx center");
			theReadOutLoud.host.validate();
			theReadOutLoud.host.repaint();

			// While active, the menu item offers deactivation and the Save and Print items are
			// enabled.
			controller.getAppSettings().getReadOutLoudItem().setText(LabelBundle.lookup.getString("DeactivateReadOutLoud"));
			controller.getAppSettings().getSaveItem().setEnabled(true);
			controller.getAppSettings().getPrintItem().setEnabled(true);
			
			// The menu check state is updated only when a menu layout exists.
			if(controller.getMenuLayout() != null)
				controller.getAppSettings().getReadOutLoudItem().setSelected(true);
		}
	}

	private static void deactivate(DocumentTabController controller, ReadAloud readOutLoud) {
		// Clearing the flags makes any running TTS thread finish its current step and stop before
		// the panel is removed.
		readOutLoud.enabled = false;
		readOutLoud.reading = false;
		readOutLoud.continueToNextPage = false;
		((NotesContainer) readOutLoud.host).getContainer().remove(readOutLoud.controls);
		readOutLoud.host.validate();
		readOutLoud.host.repaint();

		controller.getAppSettings().getReadOutLoudItem().setText(LabelBundle.lookup.getString("ActivateReadOutLoud"));
		controller.getAppSettings().getSaveItem().setEnabled(false);
		controller.getAppSettings().getPrintItem().setEnabled(false);
		
		if(controller.getMenuLayout() != null)
			controller.getAppSettings().getReadOutLoudItem().setSelected(false);
	}
	
	public static void updateToggle(DocumentTabController controller, NotesViewer host) {
		if (!maryAvailable) return;
		
		ReadAloud theReadOutLoud = (ReadAloud) host.getClientProperty(CLIENT_PROPERTY_KEY);

		// Syncs the menu item's check state with whether this host has an enabled instance.
		if(controller.getMenuLayout() != null) {
			if (theReadOutLoud != null && theReadOutLoud.enabled)
				controller.getAppSettings().getReadOutLoudItem().setSelected(true);
			else
				controller.getAppSettings().getReadOutLoudItem().setSelected(false);
		}
	}
	
	public static void deactivateIfActive(DocumentTabController controller, NotesViewer host) {
		if (!maryAvailable) return;
		
		ReadAloud theReadOutLoud = (ReadAloud) host.getClientProperty(CLIENT_PROPERTY_KEY);

		if (theReadOutLoud != null && theReadOutLoud.enabled)
			deactivate(controller, theReadOutLoud);
	}
	
	
	
	
	
	
	/**
	 * Runs on the TTS thread and creates a fresh engine for every page.
	 */
	private void speakPage(int pageIndex) {
		PdfDocumentReader doc = (PdfDocumentReader)host.getDocument();
		OcrDocument page = doc.getPage(pageIndex);
			
		try {
			String pageText = page.getText();
			
			// An empty page is spoken as a warning instead of producing silence.
			if(ColorUtil.isEmpty(pageText))
				pageText = "Warning, this page has no text.";
			
			// remove words with 25 or more characters
			Pattern p = Pattern.compile("\\b\\S{25,}\\b", Pattern.MULTILINE);
			Matcher m = p.matcher(pageText);
		    // For example, a 30-character run with no spaces is dropped, while ordinary words
		    // stay.
		    String pageText2 = m.replaceAll("");
			
			// The engine is reached only through reflection, so the MARY library is not referenced
			// directly in this code.
			Class<?> mary = Class.forName("marytts.LocalMaryInterface");
			Constructor<?> cons = mary.getConstructor();
			Object engine = cons.newInstance();
			
			Method m1 = mary.getMethod("setVoice", String.class);
			m1.invoke(engine, "cmu-rms-hsmm");
			
			// A synthesis failure ends this page only: continueToNextPage stays set, so the page
			// loop still moves on.
			try {
				Method m2 = mary.getMethod("generateAudio", String.class);
				audioStream = (AudioInputStream)m2.invoke(engine, pageText2);
			}
			catch (Throwable e) {
				e.printStackTrace();
				stopPlayback();
				return;
			}	
			
			// These values feed streamAudio, but there setSpeed then replaces the rate with the
			// slider's value.
			float rate = 1.1f; // more = faster
			float pitch = 1.0f; // more = higher
			float volume = 1.0f; // more = louder
			float gain = 1.0f;  // more = louder 
			boolean monotone = false;
			int startOffset = 0;
			
			AudioFormat outFormat = audioStream.getFormat();
			int outSampleRate = (int)outFormat.getSampleRate();
			int outChannels = outFormat.getChannels();
		
			// Size of the whole clip in bytes, e.g. 100000 frames of 2 bytes each gives 200000.
			int outBufferSize = (int)audioStream.getFrameLength() * outFormat.getFrameSize();
			DataLine.Info info = new DataLine.Info(SourceDataLine.class, outFormat, outBufferSize);

			
			// open output
			outputLine = (SourceDataLine)AudioSystem.getLine(info);
			// Opening with the format alone lets the line choose its own buffer size; the Info's
			// size only helps select the line.
			outputLine.open(audioStream.getFormat());
			outputLine.start();

			// Clears the wait cursor that readDocument showed, now that audio is ready to play.
			SwingUtilities.invokeLater( () -> {
				viewer.getAppSettings().getRootPane().getGlassPane().setVisible(false);
				viewer.getAppSettings().getRootPane().getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			});
			
			streamAudio(audioStream, outputLine, rate, pitch, volume, gain, monotone, startOffset, outSampleRate, outChannels);
			// After a page ends normally, the line and the per-page state are released.
			stopPlayback();
			
		}
		catch (Throwable e) {
			e.printStackTrace();
			// An unexpected error also stops the move to the next page.
			continueToNextPage = false;
			stopPlayback();
			
		}
		finally {
			// Runs even after a failure, so the wait cursor never stays visible.
			SwingUtilities.invokeLater( () -> {
				viewer.getAppSettings().getRootPane().getGlassPane().setVisible(false);
				viewer.getAppSettings().getRootPane().getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			});	
		}
	}
	
	
	private void streamAudio(AudioInputStream input, SourceDataLine output,
			float rate, float pitch, float volume, float gain, boolean monotone, int startOffset,
			int outSampleRate, int outChannels) throws IOException {

		// reading is first set here, after synthesis, which is why the command handlers also check
		// isReaderBusy.
		reading = true;

		processor = new SpeechProcessor(outSampleRate, outChannels);

		// change rate etc.settings
		int bufferSize = output.getBufferSize();
		// Both buffers match the line's buffer size, so one processed chunk fits in a single
		// write.
		byte[] inBuffer = new byte[bufferSize];
		byte[] outBuffer = new byte[bufferSize];

		processor.setRate(rate);
		// The slider's current speed replaces the rate set just above.
		setSpeed(controls.speedSlider.getValue());
		
		processor.setPitch(pitch);
		processor.setVolume(volume);
		processor.setGain(gain);
		processor.setMonotone(monotone);
		processor.setStartOffset(startOffset);
		int in;

		do {
			// if paused, keep waiting until we are unpaused or being stopped
			if (paused) {
				// Polls every 250 ms; a stop while paused clears reading and ends the wait.
				while (paused && reading) {
					try {
						if(debugEnabled)
							System.out.println("Thread.sleep() " + System.currentTimeMillis());
						Thread.sleep(250);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			
			
			// read stream
			in = input.read(inBuffer, 0, bufferSize);
			
			// At the end of input the processor is flushed so it emits its held samples; the inner
			// loop then drains them and the outer loop exits.
			if (in <= 0) {
				processor.flush();
			} else {
				processor.feed(inBuffer, in);
			}
			
			int out;
			// Drains every processed chunk before the next read; write blocks until the line
			// accepts the bytes.
			do {
				out = processor.read(outBuffer, outBuffer.length);
				
				if (out > 0) {
					output.write(outBuffer, 0, out);
				}
				
			} while (out > 0 && reading); // as long as processed data is available and playback is not stopped
			
			
		} while (in > 0 && reading); // as long as we can read data keep the loop going
		
	}
	
	
	private void readDocument(final int startPage) {
		// A second call while a TTS thread is alive is ignored.
		if(isReaderBusy())
			return;
		
		if(debugEnabled)
			System.out.println("readDocument() " + System.currentTimeMillis());
		
		UsageStats.readOutLoudCount++;
		
		// The wait cursor stays until speakPage has audio ready.
		viewer.getAppSettings().getRootPane().getGlassPane().setVisible(true);
		viewer.getAppSettings().getRootPane().getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		batmanThread = new Thread("TTS") {
			
			public void run() {
				// The start page is always read; later pages are read only while
				// continueToNextPage holds and the index is below the page count, e.g. start 2 of
				// 4 pages gives pages 2 and 3 when continuing, only 2 otherwise.
				int page = 0;
				
				// continue until the doc is finished or the user stops it
				for(page = startPage; page == startPage || (page < host.getPageCount() && continueToNextPage); page++) {
							
					// The host uses 1-based page numbers, so index 0 is shown as page 1.
					final int finalPage = page + 1;
					
					SwingUtilities.invokeLater(() -> {
						controls.playButton.setIcon(new PauseIcon(CursorIcons.scaleByDpi(16)));
						controls.playButton.setActionCommand(PAUSE_COMMAND);
						controls.playButton.setToolTipText(LabelBundle.lookup.getString("Pause"));
	
						controls.stopButton.setEnabled(true);
						viewer.getAppSettings().getSaveItem().setEnabled(false);
						viewer.getAppSettings().getPrintItem().setEnabled(false);
						viewer.getAppSettings().getPauseItem().setEnabled(true);
						viewer.getAppSettings().getStopItem().setEnabled(true);
	
						host.setCurrentPageNumber(finalPage);
					});
					
					// speak the current page
					speakPage(page);
				}
			}
		};
		
		readerThread = batmanThread;
		batmanThread.start();

	}
	

	
	private void togglePause() {

		// Does nothing until a page's audio line exists.
		if (processor == null || batmanThread == null || outputLine == null)
			return;
		
		// The line's running state decides the direction; paused is set before stopping so
		// streamAudio waits, and cleared only after restarting.
		if (outputLine.isRunning()) {
			paused = true;
			outputLine.stop();

			controls.playButton.setIcon(new PlayIcon(CursorIcons.scaleByDpi(16)));
		} else {
			outputLine.start();
			paused = false;
			controls.playButton.setIcon(new PauseIcon(CursorIcons.scaleByDpi(16)));
		}
	}
	
	/**
	 * Pause-only variant, used to silence other documents when one starts playing.
	 */
	private void pausePlayback() {

		if (processor == null || batmanThread == null || outputLine == null)
			return;
		
		if (outputLine.isRunning()) {
			paused = true;
			outputLine.stop();

			controls.playButton.setIcon(new PlayIcon(CursorIcons.scaleByDpi(16)));
		}
	}
	
	
	
	
	/**
	 * Called on the TTS thread at the end of each page, so UI changes go through the event thread.
	 */
	private void stopPlayback() {
		
		if(debugEnabled)
			System.out.println("doStop() " + System.currentTimeMillis());
		
		// Captured before the field is cleared, so the stream can still be drained and closed
		// below.
		final AudioInputStream tempStream = audioStream;
		
		SwingUtilities.invokeLater(() -> {
			controls.playButton.setIcon(new PlayIcon(CursorIcons.scaleByDpi(16)));
			controls.playButton.setActionCommand(PLAY_COMMAND);
			controls.playButton.setToolTipText(LabelBundle.lookup.getString("ReadOutLoud"));
			controls.stopButton.setEnabled(false);
			viewer.getAppSettings().getSaveItem().setEnabled(true);
			viewer.getAppSettings().getPrintItem().setEnabled(true);
			viewer.getAppSettings().getPauseItem().setEnabled(false);
			viewer.getAppSettings().getStopItem().setEnabled(false);
		});
		
		audioStream = null;
		batmanThread = null;
		reading = false;
		processor = null;
		paused = false;
		
		if (outputLine != null) {
			// A stopped line would never drain, so its queued audio is discarded instead.
			if (outputLine.isRunning())
				outputLine.drain();
			else
				outputLine.flush();
			// Stopped and closed after the drain or flush, then dropped so togglePause sees
			// nothing is playing.
			outputLine.stop();
			outputLine.close();
			outputLine = null;
		}
		
		System.gc(); 

		
		// read the input stream to its end and close it in a separate thread
		new Thread() {
			public void run() {
				
				// The stream is null when stop runs before any audio was generated; otherwise it
				// is read to its end on this separate thread, so the TTS thread is not held up,
				// and then closed.
				if(tempStream != null) {
					int in = 0;
		    		int bufferSizeNew = (1024 * 4);
			        byte[] inBufferNew = new byte[bufferSizeNew];
			        
			        do {
			        	 // read the input stream to end
			        	try {
							in = tempStream.read(inBufferNew, 0, bufferSizeNew);
						} catch (IOException e) {
							e.printStackTrace();
						}
			        } while(in > 0);
			        
		        	try {
						tempStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				System.gc(); 
			}
			
		}.start();
	}
	
	
	public void setSpeed(int speedIndex) {
		
		// Maps slider index 0..7 onto 0.8..1.5, e.g. the default index 3 gives 3/7 × 0.7 + 0.8 =
		// 1.1.
		float realSpeed = mapSpeed(speedIndex, 7, 0, 1.5f, 0.8f);
		SwingUtilities.invokeLater(() -> controls.speedLabel.setText(SPEED_FORMAT.format(realSpeed)));
		
		// Local copies, because stopPlayback can null these fields from the TTS thread at any
		// moment.
		final SpeechProcessor currentProcessor = processor;
		final AudioInputStream currentStream = audioStream;
		if (currentProcessor != null) {
			currentProcessor.setRate(realSpeed);

			if (currentStream != null) {
				// Estimated playback time in milliseconds at the current rate, printed only in
				// debug mode.
				Long msDuration = Float.valueOf(1000 * currentStream.getFrameLength() / currentStream.getFormat().getFrameRate() / currentProcessor.getDurationFactor()).longValue();
				
				if(debugEnabled) 
					System.out.println("duration in milliseconds = " + msDuration);
			}
		}
	}
	
	// maps the index linearly from [fromMin, fromMax] onto [toMin, toMax]
	private float mapSpeed(int index, float fromMax, float fromMin, float toMax, float toMin) {

	    // Index 0 gives toMin and index fromMax gives toMax, e.g. 7 maps to 1.5 and 0 maps to 0.8.
	    float ratio = (index - fromMin) / (fromMax - fromMin);
	    return (ratio * (toMax - toMin)) + toMin;
	}

	/**
	 * Toolbar with play/pause, stop, a speed slider with its label, and a continue-to-next-page
	 * toggle, all acting on the enclosing instance.
	 */
	private class ControlPanel extends JPanel {
		ToolbarButton playButton;
		ToolbarButton stopButton;
		JSlider speedSlider;
		JLabel speedLabel;
		IconToggleButton continueCheckBox;
		
		public ControlPanel() {
			setLayout(new MigLayout("ins 2"));
			
			JToolBar toolBar = new JToolBar();
			toolBar.setFloatable(false);
			
			// play/pause button
			playButton = new ToolbarButton(ButtonSizes.toolbarButtonSize);
			playButton.setIcon(new PlayIcon(CursorIcons.scaleByDpi(16)));
			playButton.setActionCommand(PLAY_COMMAND);
			playButton.setToolTipText(LabelBundle.lookup.getString("ReadOutLoud"));
			playButton.addActionListener((ActionEvent event) -> {
				
				// pause all other ReadAlouds
				for(NotesViewer viewer : viewer.getAppSettings().getOpenDocuments()) {
					// Every other open document's reader is paused first, so only one document
					// speaks at a time.
					Object object = viewer.getClientProperty(CLIENT_PROPERTY_KEY);
					if(object instanceof ReadAloud && host != viewer) {
						ReadAloud readOutLoud = (ReadAloud) object;
						readOutLoud.pausePlayback();
					}
				}
				
				// The button's command is switched between play and pause by readDocument and
				// stopPlayback.
				if(PLAY_COMMAND.equals(event.getActionCommand())) {
					readDocument(host.getCurrentPageNumber() - 1);
				}
				else if(PAUSE_COMMAND.equals(event.getActionCommand()))
					togglePause();
			});
			toolBar.add(playButton);
			
			// stop button
			stopButton = new ToolbarButton(ButtonSizes.toolbarButtonSize);
			stopButton.setIcon(new RoundedSquareIcon(CursorIcons.scaleByDpi(16)));
			stopButton.setToolTipText(Localizer.AnnotationStrings.getString("Stop"));
			stopButton.setEnabled(false);
			// Behaves like the stop command: the current page ends and no further page is read.
			stopButton.addActionListener((ActionEvent event) -> {
				continueToNextPage = false;
				reading = false;
			});
			toolBar.add(stopButton);
			
			// separator
			toolBar.add(new VerticalSeparator(VerticalSeparator.SMALL_SIZE));
			
			// speed slider
			speedSlider = new JSlider(JSlider.HORIZONTAL, 0, 7, 3);
			// The range is 0..7 with default 3, which is 1.1x.
			speedSlider.setToolTipText(LabelBundle.lookup.getString("Speed"));
			speedSlider.setPaintLabels(false);
			speedSlider.setPaintTicks(false);
			speedSlider.setPaintTrack(true);
			speedSlider.setFocusable(false);

			Dimension dim = speedSlider.getPreferredSize();
			dim.width = ThemeSettings.scale(80);
			speedSlider.setPreferredSize(dim);
			
			// Dragging the slider changes the rate of any page that is currently playing.
			speedSlider.addChangeListener(event -> setSpeed(speedSlider.getValue()));
			
			toolBar.add(speedSlider);
			
			// speed label
			speedLabel = new JLabel();
			toolBar.add(speedLabel);
			
			// update speed label
			setSpeed(speedSlider.getValue());
			
			// separator
			toolBar.add(new VerticalSeparator(VerticalSeparator.SMALL_SIZE));
			
			continueCheckBox = new IconToggleButton(ButtonSizes.toolbarButtonSize);
			continueCheckBox.setIcon(new SplitIcon(CursorIcons.scaleByDpi(16), false));
			continueCheckBox.setToolTipText(LabelBundle.lookup.getString("ContinueToNextPage"));
			// Toggling this during a page decides whether the page loop moves on after that page.
			continueCheckBox.addActionListener(event -> continueToNextPage = continueCheckBox.isSelected());
			
			toolBar.add(continueCheckBox);
			
			add(toolBar);
		}
	}
	
	
	
	
	
	

}
