/*
 * An overlay type for the map SDK that adds nothing to Overlay.
 */
package net.prilalio.posonline4s.widget;

import com.baidu.mapapi.map.Overlay;

public class PopupOverlay extends Overlay {

}
