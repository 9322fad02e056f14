package com.BrasaLin.Windows.ApplicationFrames;

/** ApplicationFrame2 under the name some hosted components use. */
public interface ApplicationFrameComponent extends ApplicationFrame2 {
}
