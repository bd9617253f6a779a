package io.codetail.reveal;

import android.annotation.TargetApi;
import android.view.View;

/**
 * From API 18 clipPath is drawn in hardware, so the view animates on a hardware layer instead of
 * the software one LayerTypeListener uses.
 */
@TargetApi(18)
class Api18RevealListener extends LayerTypeListener {

	Api18RevealListener(RevealView target) {
		super(target);

		animLayerType = View.LAYER_TYPE_HARDWARE;
	}
}
