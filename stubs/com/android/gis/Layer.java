// Stand-in for the GIS engine (com.android.gis): a layer of a map over one vector dataset.
package com.android.gis;

import java.util.ArrayList;

public class Layer {
	public interface LayerStatusListener {
		void onVisibleChanged(boolean isVisible);

		void onEditChanged(boolean isEdit);

		void onSelecedtChanged(boolean isSelected);
	}

	private final Dataset dataset;
	/** The label theme it was added with; the stand-in draws no labels. */
	final ThemeLabel theme;
	private final Selection selection;
	private final ArrayList<LayerStatusListener> listeners = new ArrayList<LayerStatusListener>();
	private boolean visible = true;

	Layer(Dataset dataset, ThemeLabel theme) {
		this.dataset = dataset;
		this.theme = theme;
		this.selection = new Selection((DatasetVector) dataset);
	}

	public Dataset getDataset() {
		return dataset;
	}

	public Selection getSelection() {
		return selection;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		if (this.visible != visible) {
			this.visible = visible;
			for (LayerStatusListener listener : listeners) {
				listener.onVisibleChanged(visible);
			}
		}
	}

	public void addLayerStatusListener(LayerStatusListener listener) {
		listeners.add(listener);
	}
}
