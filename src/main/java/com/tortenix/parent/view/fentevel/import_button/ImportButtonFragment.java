/*
 * Lends this fragment's import button to a shared ImportButtonController only while the fragment
 * is resumed. onResume adds the button, onPause removes it, and bindImportButton adds it at once
 * if the fragment is already resumed. The controller comes from outside through setController, and
 * each call is passed on only once the controller is set.
 */
package com.tortenix.parent.view.fentevel.import_button;

import fentevel.ContentFragment;

public abstract class ImportButtonFragment extends ContentFragment {
    private boolean attached = false;
    private ImportButton importButton;
    private ImportButtonController controller;

    protected void setImportActive(boolean isActive) {
        if (controller != null) {
            controller.setActive(isActive);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (importButton != null && controller != null) {
            controller.removeButton(importButton);
        }
        attached = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (importButton != null && controller != null) {
            controller.addButton(importButton);
        }
        attached = true;
    }

    /**
     * Binding before resume only stores the button, and onResume adds it later.
     */
    protected void bindImportButton(ImportButton button) {
        importButton = button;
        if (attached && controller != null) {
            controller.addButton(importButton);
        }
    }

    public void setController(ImportButtonController controller) {
        this.controller = controller;
    }

    protected void setSuspended(boolean suspended) {
        if (controller != null) {
            controller.setSuspended(suspended);
        }
    }
}
