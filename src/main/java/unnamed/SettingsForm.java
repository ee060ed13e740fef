package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Settings screen: every control starts from App.settings, and values are written back only on
 * Save.
 */
public final class SettingsForm extends Form
{
	private final Command saveCommand
			= new Command(UiStrings.save[App.languageIndex], 1, 1);

	private final Command backCommand
			= new Command(UiStrings.back[App.languageIndex], 1, 2);

	private final Command selectCommand
			= new Command(UiStrings.select[App.languageIndex], 1, 3);

	private final Command cancelCommand
			= new Command(UiStrings.exit[App.languageIndex], 1, 4);

	private final Command menuCommand
			= new Command(UiStrings.menu[App.languageIndex], 1, 5);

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
		addCommand(this.cancelCommand);
		item = new StringItem("", UiStrings.select[App.languageIndex],
				1);
		// The select entry runs through this item's default command, handled by App.launcher
		// rather than by the form's listener.
		item.setDefaultCommand(this.selectCommand);
		item.setItemCommandListener(App.launcher);
		append(item);
		// A spacer wider than the screen is cut to the row width, so it takes a whole row after
		// the link.
		append(new Spacer(10000, 1));
		this.unitsChoice = new ChoiceGroup(UiStrings.unitsTitle[App.languageIndex], 1);
		this.unitsChoice.append(UiStrings.unitsFirstOption[App.languageIndex], null);
		this.unitsChoice.append(UiStrings.unitsSecondOption[App.languageIndex], null);
		this.unitsChoice.append(UiStrings.unitsThirdOption[App.languageIndex], null);
		this.unitsChoice.setSelectedIndex(App.settings.originIndex, true);
		append(this.unitsChoice);
		this.mapStyleChoice = new ChoiceGroup(
				UiStrings.mapStyleTitle[App.languageIndex], 1);
		this.mapStyleChoice.append(UiStrings.mapStyleFirstOption[App.languageIndex], null);
		this.mapStyleChoice.append(UiStrings.mapStyleSecondOption[App.languageIndex], null);
		this.mapStyleChoice.setSelectedIndex(App.settings.maxResults, true);
		append(this.mapStyleChoice);
		this.onlineChoice = new ChoiceGroup(UiStrings.onlineTitle[App.languageIndex], 1);
		this.onlineChoice.append(UiStrings.onlineFirstOption[App.languageIndex], null);
		this.onlineChoice.append(UiStrings.onlineSecondOption[App.languageIndex], null);
		this.onlineChoice.setSelectedIndex(App.settings.mapTypeIndex, true);
		append(this.onlineChoice);
		// Numeric field of at most 2 characters; a stored interval with more characters, such as
		// 100, makes the TextField constructor throw.
		this.intervalField = new TextField(UiStrings.intervalLabel[App.languageIndex],
				new StringBuffer().append(App.settings.updateCounter).toString(), 2, 2);
		append(this.intervalField);
		this.routeChoice = new ChoiceGroup(UiStrings.routeTitle[App.languageIndex], 1);
		this.routeChoice.append(UiStrings.firstOption[App.languageIndex], null);
		this.routeChoice.append(UiStrings.secondOption[App.languageIndex], null);
		this.routeChoice.setSelectedIndex(App.settings.routeMode, true);
		append(this.routeChoice);
		this.avoidChoice = new ChoiceGroup(UiStrings.routeTitle[App.languageIndex], 2);
		this.avoidChoice.append(UiStrings.voiceOption[App.languageIndex], null);
		// Each flag is set right after its element is appended, since setting an index not yet
		// appended throws.
		this.avoidChoice.setSelectedIndex(0, App.settings.voiceEnabled);
		this.avoidChoice.append(UiStrings.nightModeOption[App.languageIndex], null);
		this.avoidChoice.setSelectedIndex(1, App.settings.nightMode);
		this.avoidChoice.append(UiStrings.autoRotateOption[App.languageIndex], null);
		this.avoidChoice.setSelectedIndex(2, App.settings.autoRotate);
		this.avoidChoice.append(UiStrings.vibrateOption[App.languageIndex], null);
		this.avoidChoice.setSelectedIndex(3, App.settings.vibrateEnabled);
		append(this.avoidChoice);
		this.soundChoice = new ChoiceGroup(UiStrings.soundTitle[App.languageIndex], 1);
		this.soundChoice.append(UiStrings.firstOption[App.languageIndex], null);
		this.soundChoice.append(UiStrings.secondOption[App.languageIndex], null);
		this.soundChoice.setSelectedIndex(App.settings.colorScheme, true);
		append(this.soundChoice);
		// At most 4 digits, so a stored cache limit above 9999 would not fit.
		this.cacheSizeField = new TextField(UiStrings.cacheSizeLabel[App.languageIndex],
				new StringBuffer().append(App.settings.cacheLimit).toString(), 4, 2);
		append(this.cacheSizeField);
		this.shadowChoice = new ChoiceGroup(
				UiStrings.shadowTitle[App.languageIndex], 1);
		this.shadowChoice.append(UiStrings.firstOption[App.languageIndex], null);
		this.shadowChoice.append(UiStrings.secondOption[App.languageIndex], null);
		this.shadowChoice.setSelectedIndex(App.settings.sortOrder, true);
		append(this.shadowChoice);
		this.radiusField = new TextField(UiStrings.radiusLabel[App.languageIndex],
				new StringBuffer().append(App.settings.fontSize).toString(), 7, 2);
		append(this.radiusField);
		setCommandListener(listener);
		App.show(this);
	}

	/**
	 * Polls the launcher every 200 ms. Returns false when the app is stopping or exit is
	 * confirmed, and true after Back or Save.
	 */
	public final boolean runDialog() throws Exception {
		AppLauncher launcher;
		boolean[] flags;
		launcher = App.launcher;
		for (;;) {
			Command command = launcher.takePendingCommand();
			// Checked before the command, so a stop wins over anything pending.
			if (App.appState.status == 0) {
				return false;
			}
			boolean cancelled = command == this.cancelCommand;
			if (App.shouldExit(cancelled, this)) {
				return false;
			}
			if (command == this.backCommand) {
				return true;
			}
			if (command == this.menuCommand) {
				App.showMessage(App.menuText());
			}
			if (command == this.saveCommand) {
				// Set to 1 when the online choice changed, so a notice is shown after saving.
				int i = 0;
				App.settings.maxResults = this.mapStyleChoice
						.getSelectedIndex();
				App.settings.originIndex = this.unitsChoice
						.getSelectedIndex();
				App.settings.routeMode = this.routeChoice.getSelectedIndex();
				App.settings.colorScheme = this.soundChoice.getSelectedIndex();
				App.settings.sortOrder = this.shadowChoice
						.getSelectedIndex();
				int selectedIndex = this.onlineChoice.getSelectedIndex();
				System.out
						.println(new StringBuffer().append("si=").append(selectedIndex)
								.append(" MyConstants.MYSTORAGE_GENERIC.start_online=")
								.append(App.settings.mapTypeIndex).toString());
				if (selectedIndex != App.settings.mapTypeIndex) {
					App.settings.mapTypeIndex = selectedIndex;
					i = 1;
				}
				// An unparsable entry keeps the previous value, and the other fields are still
				// saved.
				try {
					App.settings.fontSize = Integer
							.parseInt(this.radiusField.getString());
				} catch (Exception e) {
				}
				try {
					App.settings.cacheLimit = Integer
							.parseInt(this.cacheSizeField
									.getString());
					// Zero or negative becomes 0; the track is trimmed only when the new value
					// parsed.
					if (App.settings.cacheLimit <= 0) {
						App.settings.cacheLimit = 0;
					}
					App.track.trim();
				} catch (Exception e) {
				}
				try {
					App.settings.updateCounter = Integer
							.parseInt(this.intervalField.getString());
					// A non-positive interval is raised to 1, e.g. "0" or "-5".
					if (App.settings.updateCounter <= 0) {
						App.settings.updateCounter = 1;
					}
				} catch (Exception e) {
				}
				// Must hold the four appended options, or getSelectedFlags throws.
				flags = new boolean[4];
				this.avoidChoice.getSelectedFlags(flags);
				App.settings.voiceEnabled = flags[0];
				App.settings.nightMode = flags[1];
				App.settings.autoRotate = flags[2];
				App.settings.vibrateEnabled = flags[3];
				App.settings.save();
				if (i != 0)
					App.showMessage(UiStrings.onlineChangedMessage[App.languageIndex]);
				App.settings.save();
				return true;
			}
			if (command == this.selectCommand) {
				LocationForm form = new LocationForm(App.launcher);
				if (!form.runSelection()) {
					return false;
				}

				// The other form took the display, so this one is shown again before polling
				// resumes.
				App.show(this);
			}
			Thread.sleep(200L);
		}
	}
}
