/*
 * Plain holder for a game code and a zone, both public fields with no defaults.
 */
package com.zalvovan.koongyacm.data;

public class SessionConfiguration {

    public String gameCode_;
    public String zone_;
}
