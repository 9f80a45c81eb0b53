// Stand-in for the host shell's download engine: why a task paused. This engine never pauses.
package com.tencent.mtt.browser.download.engine;

public enum PauseReason {
}
