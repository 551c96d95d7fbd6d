// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package app.compat;

import accessibility.ActionArguments;

public abstract class ShowTooltipAction extends ActionArguments {
}
