package com.solvivo.travel.activity;

/**
 * Declares no fields or methods.
 */
public class ModifyPasswordActivity 
{
}
