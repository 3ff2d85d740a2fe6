package com.bradetia.app.inter;

import com.bradetia.app.entities.Comment;

public interface Reply {
    void click(Comment comment);
}
