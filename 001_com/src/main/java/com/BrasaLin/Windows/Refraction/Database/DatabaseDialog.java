package com.BrasaLin.Windows.Refraction.Database;

/**
 * DatabasePathDialog under the name the 002 project classes use.
 */
@SuppressWarnings("serial")
public class DatabaseDialog extends DatabasePathDialog
{
}
