package pl.norririo.framework.treespot_framework.planner

/** START when the planner is first observed, CHANGED after each add or remove. */
enum class PlannerState { START, CHANGED }
