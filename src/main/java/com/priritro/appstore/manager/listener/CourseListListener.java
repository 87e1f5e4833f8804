package com.priritro.appstore.manager.listener;

/**
 * Clicks on a course tile of a course list: the tile itself, or its exercise button.
 */
public interface CourseListListener {

    void onCourseClick(int position);

    void onExerciseClick(int position);
}
