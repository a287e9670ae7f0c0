package pl.norririo.framework.treespot_database.types

/** Which planner an item is kept in, stored by name in `planner.planner_type`. */
enum class PlannerType { REGULAR_TREESPOT }
