/*
 * Callbacks for playing or recording a chosen ModelSong item.
 */
package com.evromex.mydiosingapp;

import com.evromex.model.ModelSong;

interface IFragmentParentSong {

    void onPlaySong(ModelSong.Item item);

    void onRecord(ModelSong.Item item);
}
