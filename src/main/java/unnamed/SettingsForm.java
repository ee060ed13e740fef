package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Settings screen: every control starts from AppState.settings, and values are written back only on
 * Save.
 */
public final class SettingsForm extends Form
{
	private final Command saveCommand
			= new Command(UiStrings.save[AppState.languageIndex], Command.SCREEN, 1);

	private final Command backCommand
			= new Command(UiStrings.back[AppState.languageIndex], Command.SCREEN, 2);

	private final Command selectCommand
			= new Command(UiStrings.select[AppState.languageIndex], Command.SCREEN, 3);

	private final Command exitCommand
			= new Command(UiStrings.exit[AppState.languageIndex], Command.SCREEN, 4);

	private final Command menuCommand
			= new Command(UiStrings.logfile[AppState.languageIndex], Command.SCREEN, 5);

	public TextField radiusField;
	public ChoiceGroup unitsChoice;
	public ChoiceGroup mapStyleChoice;
	public TextField intervalField;
	public ChoiceGroup onlineChoice;
	public ChoiceGroup routeChoice;
	public ChoiceGroup avoidChoice;
	public ChoiceGroup soundChoice;
	public ChoiceGroup shadowChoice;
	public TextField cacheSizeField;

	/**
	 * Stored indexes must be in range for their group (originIndex 0..2, the others 0..1), or
	 * setSelectedIndex throws here.
	 */
	public SettingsForm(AppLauncher listener) throws Exception
	{
		super("NavFunPro");
		StringItem item;
		addCommand(this.saveCommand);
		addCommand(this.backCommand);
		addCommand(this.exitCommand);
		item = new StringItem("", UiStrings.select[AppState.languageIndex],
				Item.HYPERLINK);
		// The select entry runs through this item's default command, handled by AppState.launcher
		// rather than by the form's listener.
		item.setDefaultCommand(this.selectCommand);
		item.setItemCommandListener(AppState.launcher);
		addCommand(this.selectCommand);
		append(item);
		// A spacer wider than the screen is cut to the row width, so it takes a whole row after
		// the link.
		append(new Spacer(10000, 1));
		this.unitsChoice = new ChoiceGroup(UiStrings.mapType[AppState.languageIndex], ChoiceGroup.EXCLUSIVE);
		this.unitsChoice.append(UiStrings.googleMaps[AppState.languageIndex], null);
		this.unitsChoice.append(UiStrings.googleEarth[AppState.languageIndex], null);
		this.unitsChoice.append(UiStrings.raster[AppState.languageIndex], null);
		this.unitsChoice.setSelectedIndex(AppState.settings.originIndex, true);
		append(this.unitsChoice);
		this.mapStyleChoice = new ChoiceGroup(
				UiStrings.unitKmMi[AppState.languageIndex], ChoiceGroup.EXCLUSIVE);
		this.mapStyleChoice.append(UiStrings.kilometres[AppState.languageIndex], null);
		this.mapStyleChoice.append(UiStrings.miles[AppState.languageIndex], null);
		this.mapStyleChoice.setSelectedIndex(AppState.settings.maxResults, true);
		append(this.mapStyleChoice);
		this.onlineChoice = new ChoiceGroup(UiStrings.onlineOffline[AppState.languageIndex], ChoiceGroup.EXCLUSIVE);
		this.onlineChoice.append(UiStrings.offlineMode[AppState.languageIndex], null);
		this.onlineChoice.append(UiStrings.onlineMode[AppState.languageIndex], null);
		this.onlineChoice.setSelectedIndex(AppState.settings.mapTypeIndex, true);
		append(this.onlineChoice);
		// Numeric field of at most 2 characters; a stored interval with more characters, such as
		// 100, makes the TextField constructor throw.
		this.intervalField = new TextField(UiStrings.recordingInterval[AppState.languageIndex],
				new StringBuffer().append(AppState.settings.updateCounter).toString(), 2, TextField.NUMERIC);
		append(this.intervalField);
		this.routeChoice = new ChoiceGroup(UiStrings.showDashboard[AppState.languageIndex], ChoiceGroup.EXCLUSIVE);
		this.routeChoice.append(UiStrings.no[AppState.languageIndex], null);
		this.routeChoice.append(UiStrings.yes[AppState.languageIndex], null);
		this.routeChoice.setSelectedIndex(AppState.settings.routeMode, true);
		append(this.routeChoice);
		this.avoidChoice = new ChoiceGroup(UiStrings.configureDashboard[AppState.languageIndex], ChoiceGroup.MULTIPLE);
		this.avoidChoice.append(UiStrings.compass[AppState.languageIndex], null);
		// Each flag is set right after its element is appended, since setting an index not yet
		// appended throws.
		this.avoidChoice.setSelectedIndex(0, AppState.settings.voiceEnabled);
		this.avoidChoice.append(UiStrings.altitude[AppState.languageIndex], null);
		this.avoidChoice.setSelectedIndex(1, AppState.settings.nightMode);
		this.avoidChoice.append(UiStrings.longitudeAltitude[AppState.languageIndex], null);
		this.avoidChoice.setSelectedIndex(2, AppState.settings.autoRotate);
		this.avoidChoice.append(UiStrings.scale[AppState.languageIndex], null);
		this.avoidChoice.setSelectedIndex(3, AppState.settings.vibrateEnabled);
		append(this.avoidChoice);
		this.soundChoice = new ChoiceGroup(UiStrings.showContactDirection[AppState.languageIndex], ChoiceGroup.EXCLUSIVE);
		this.soundChoice.append(UiStrings.no[AppState.languageIndex], null);
		this.soundChoice.append(UiStrings.yes[AppState.languageIndex], null);
		this.soundChoice.setSelectedIndex(AppState.settings.colorScheme, true);
		append(this.soundChoice);
		// At most 4 digits, so a stored cache limit above 9999 would not fit.
		this.cacheSizeField = new TextField(UiStrings.trackPointsHint[AppState.languageIndex],
				new StringBuffer().append(AppState.settings.cacheLimit).toString(), 4, TextField.NUMERIC);
		append(this.cacheSizeField);
		this.shadowChoice = new ChoiceGroup(
				UiStrings.fullScreen[AppState.languageIndex], ChoiceGroup.EXCLUSIVE);
		this.shadowChoice.append(UiStrings.no[AppState.languageIndex], null);
		this.shadowChoice.append(UiStrings.yes[AppState.languageIndex], null);
		this.shadowChoice.setSelectedIndex(AppState.settings.sortOrder, true);
		append(this.shadowChoice);
		this.radiusField = new TextField(UiStrings.maxStoredTilesHint[AppState.languageIndex],
				new StringBuffer().append(AppState.settings.fontSize).toString(), 7, TextField.NUMERIC);
		append(this.radiusField);
		setCommandListener(listener);
		AppState.show(this);
	}

	/**
	 * Polls the launcher every 200 ms. Returns false when the app is stopping or exit is
	 * confirmed, and true after Back or Save.
	 */
	public final boolean runDialog() throws Exception {
		AppLauncher launcher;
		boolean[] flags;
		launcher = AppState.launcher;
		for (;;) {
			Command command = launcher.takePendingCommand();
			// Checked before the command, so a stop wins over anything pending.
			if (AppState.lifecycle.value == 0) {
				return false;
			}
			if (AppState.handleExit(command == this.exitCommand, this)) {
				return false;
			}
			if (command == this.backCommand) {
				return true;
			}
			if (command == this.menuCommand) {
				AppState.showMessage(UiStrings.registrationDetailsHelp[AppState.languageIndex]);
			}
			if (command == this.saveCommand) {
				// Set to 1 when the online choice changed, so a notice is shown after saving.
				int onlineChanged = 0;
				AppState.settings.maxResults = this.mapStyleChoice
						.getSelectedIndex();
				AppState.settings.originIndex = this.unitsChoice
						.getSelectedIndex();
				AppState.settings.routeMode = this.routeChoice.getSelectedIndex();
				AppState.settings.colorScheme = this.soundChoice.getSelectedIndex();
				AppState.settings.sortOrder = this.shadowChoice
						.getSelectedIndex();
				int selectedIndex = this.onlineChoice.getSelectedIndex();
				System.out
						.println(new StringBuffer().append("si=").append(selectedIndex)
								.append(" MyConstants.MYSTORAGE_GENERIC.start_online=")
								.append(AppState.settings.mapTypeIndex).toString());
				if (selectedIndex != AppState.settings.mapTypeIndex) {
					AppState.settings.mapTypeIndex = selectedIndex;
					onlineChanged = 1;
				}
				// An unparsable entry keeps the previous value, and the other fields are still
				// saved.
				try {
					AppState.settings.fontSize = Integer
							.parseInt(this.radiusField.getString());
				} catch (Exception e) {
				}
				try {
					AppState.settings.cacheLimit = Integer
							.parseInt(this.cacheSizeField
									.getString());
					// Zero or negative becomes 0; the track is trimmed only when the new value
					// parsed.
					if (AppState.settings.cacheLimit <= 0) {
						AppState.settings.cacheLimit = 0;
					}
					AppState.trackLog.trim();
				} catch (Exception e) {
				}
				try {
					AppState.settings.updateCounter = Integer
							.parseInt(this.intervalField.getString());
					// A non-positive interval is raised to 1, e.g. "0" or "-5".
					if (AppState.settings.updateCounter <= 0) {
						AppState.settings.updateCounter = 1;
					}
				} catch (Exception e) {
				}
				// Must hold the four appended options, or getSelectedFlags throws.
				flags = new boolean[4];
				this.avoidChoice.getSelectedFlags(flags);
				AppState.settings.voiceEnabled = flags[0];
				AppState.settings.nightMode = flags[1];
				AppState.settings.autoRotate = flags[2];
				AppState.settings.vibrateEnabled = flags[3];
				AppState.settings.save();
				if (onlineChanged != 0)
					AppState.showMessage(UiStrings.restartNotice[AppState.languageIndex]);
				AppState.settings.save();
				return true;
			}
			if (command == this.selectCommand) {
				LocationForm form = new LocationForm(AppState.launcher);
				if (!form.runSelection()) {
					return false;
				}

				// The other form took the display, so this one is shown again before polling
				// resumes.
				AppState.show(this);
			}
			Thread.sleep(200L);
		}
	}
}
