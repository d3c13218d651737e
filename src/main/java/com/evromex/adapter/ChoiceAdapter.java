package com.evromex.adapter;

/**
 * Type of the recording screens' static adapter fields, which nothing assigns or reads.
 */
public class ChoiceAdapter {
}
