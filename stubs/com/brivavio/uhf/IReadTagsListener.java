// Stand-in for the UHF reader SDK's listener: the reader hands it the tags each inventory round sees.
package com.brivavio.uhf;

import java.util.List;

public interface IReadTagsListener {
    void tagsRead(List<EPC> list);
}
