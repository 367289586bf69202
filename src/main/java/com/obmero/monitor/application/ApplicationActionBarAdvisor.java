/*
 * Builds each window's menu bar. makeActions creates the three standard workbench actions, and
 * fillMenuBar then adds them in that order to one menu with the id "file".
 */
package com.obmero.monitor.application;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * The file menu: save, refresh and delete reach the open editor (the business-object editors
 * answer them through their global action handlers).
 */
public class ApplicationActionBarAdvisor extends ActionBarAdvisor {

	private ActionFactory.IWorkbenchAction save;
	private ActionFactory.IWorkbenchAction refresh;
	private ActionFactory.IWorkbenchAction delete;

	public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
	}

	@Override
	protected void makeActions(IWorkbenchWindow window) {
		save = ActionFactory.SAVE.create(window);
		refresh = ActionFactory.REFRESH.create(window);
		delete = ActionFactory.DELETE.create(window);
		// Registering lets the advisor dispose of the actions with the window and hooks up their
		// key bindings.
		register(save);
		register(refresh);
		register(delete);
	}

	@Override
	protected void fillMenuBar(IMenuManager menuBar) {
		// The workbench calls makeActions before fillMenuBar, so the three fields are already set
		// here.
		MenuManager file = new MenuManager("文件", "file");
		file.add(save);
		file.add(refresh);
		file.add(delete);
		menuBar.add(file);
	}
}
