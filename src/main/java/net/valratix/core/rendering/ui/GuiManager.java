/*
 * Keeps open GUIs in descending priority order, capped at 20, and freezes the mouse through
 * MouseInput.setStill while any GUI is open. A click goes to the first visible GUI that contains
 * the point, so higher-priority GUIs take clicks before lower ones. The element getters gather
 * from visible GUIs in that same order.
 */
package net.valratix.core.rendering.ui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.valratix.core.MouseInput;

public class GuiManager {
	private List<Gui> guis;
	private int maxGuis;
	private MouseInput mouseInput;
	private boolean isGuiOpen = false;

	public GuiManager(MouseInput mouseInput) {
		this.guis = new ArrayList<>();
		this.mouseInput = mouseInput;
		this.maxGuis = 20;
	}

	public void openGui(Gui gui) {
		gui.setVisible(true);
		guis.add(gui);
		mouseInput.setStill(true);
		isGuiOpen = true;
		sortAndTrim();
	}

	private void sortAndTrim() {
		// Sorting by descending priority and then trimming from the end drops the lowest-priority
		// GUIs; List.sort is stable, so equal priorities keep their opening order.
		guis.sort(Comparator.comparingInt(Gui::getPriority).reversed());
		while (guis.size() > maxGuis) {
			guis.remove(guis.size() - 1);
		}
	}

	/**
	 * The mouse is released only when the last GUI closes; removing a GUI that is not in the list
	 * leaves everything unchanged.
	 */
	public void closeGui(Gui gui) {
		guis.remove(gui);
		if (guis.isEmpty()) {
			mouseInput.setStill(false);
			isGuiOpen = false;
		}
	}

	public void closeAllGuis() {
		guis.clear();
		mouseInput.setStill(false);
		isGuiOpen = false;
	}

	public void handleClick(int mouseX, int mouseY) {
		for (Gui gui : guis) {
			if (gui.isVisible() && gui.contains(mouseX, mouseY)) {
				gui.onClick();
				break;
			}
		}
	}

	/**
	 * Updates every GUI, hidden or not, whereas updateAll skips hidden ones.
	 */
	public void update(float deltaTime) {
		for (Gui gui : guis) {
			gui.update(deltaTime);
		}
	}

	public List<UIElement> getAllElements() {
		List<UIElement> all = new ArrayList<>();
		for (Gui gui : guis) {
			if (gui.isVisible()) {
				all.addAll(gui.getElements());
			}
		}
		return all;
	}

	public List<UIText> getAllTextElements() {
		List<UIText> all = new ArrayList<>();
		for (Gui gui : guis) {
			if (gui.isVisible()) {
				all.addAll(gui.getTextElements());
			}
		}
		return all;
	}

	public void updateAll(float deltaTime) {
		for (Gui gui : guis) {
			if (gui.isVisible()) {
				gui.update(deltaTime);
			}
		}
	}
}
